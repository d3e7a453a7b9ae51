/*
 * Fills a RecyclerView grid of category entries with three view types: titles, card packages and
 * products. Each bind pauses the shared image loader and schedules a resume through the handler,
 * so image loads wait until binding has been quiet for 500 ms and the layout manager reports an
 * idle scroll. A package click either hands a locked item to the listener or opens
 * CardListActivity, while a product click starts an activity from the item's description and url.
 * setItems replaces the list only when the items' digest changes, and the remembered focus
 * position gets focus once per new data set.
 */
package tv.fun.flashcards.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.CategoryCardItemBean;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.Md5Util;
import tv.fun.flashcards.util.NetworkUtils;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.ui.CardListActivity;
import tv.fun.flashcards.ui.CategoryActivity;
import tv.fun.flashcards.ui.FunApplication;
import tv.fun.flashcards.widgets.FunGridLayoutManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CardCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Holds clones set by setItems; clearItems sets it to null, which getItemCount and indexOf
     * treat as empty.
     */
    List<CategoryCardItemBean> items = new ArrayList<>();

    /**
     * Adapter position that receives focus once after each setItems or clearItems.
     */
    int focusPosition = 0;
    Context context;
    FunGridLayoutManager layoutManager;
    OnItemClickListener listener = null;
    Handler handler = null;
    public void setLayoutManager(FunGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public CardCategoryAdapter(Context context) {
        this.context = context;
        this.layoutManager = layoutManager;
        // This Handler is bound to the looper of the thread that constructs the adapter, so its
        // messages run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 0: {
                            // layoutManager is read when the message arrives, so without
                            // setLayoutManager the loader is never resumed from here.
                            if (layoutManager != null && layoutManager.getCurScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                Log.v("lxp", "adapter TVImageloader resume");
                                TVImageloader.getInstance().resume(CardCategoryAdapter.this.context);
                            }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Returns false and leaves the list untouched when the new items produce the same digest as
     * the current ones. Otherwise it stores clones and rearms the one-time focus request.
     * Observers are not notified, so the caller decides whether to refresh.
     */
    public boolean setItems(List<CategoryCardItemBean> items) {

        if (isSameItems(this.items, items))
            return false;

        this.items = new ArrayList<CategoryCardItemBean>();
        for (CategoryCardItemBean item : items) {
            this.items.add(item.clone());
        }
        focusRequested = false;
        return true;
    }

    public void clearItems(){
        this.items = null;
        notifyDataSetChanged();
        focusRequested = false;
    }
    /**
     * Builds one digest per list from its items' getMd5Str values joined in list order and
     * compares the two ignoring case. A null list on either side always counts as different.
     */
    private boolean isSameItems(List<CategoryCardItemBean> items, List<CategoryCardItemBean> newItems) {

        if (items == null || newItems == null) {
            return false;
        }

        String md5Str = "";
        for (CategoryCardItemBean bean :items) {
            md5Str+=bean.getMd5Str();
        }

        String md5 = Md5Util.getMd5(md5Str);

        md5Str = "";
        for (CategoryCardItemBean bean :newItems) {
            md5Str+=bean.getMd5Str();
        }
        String md5New = Md5Util.getMd5(md5Str);

        if (md5.equalsIgnoreCase(md5New)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((PhotoHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        // items is non-null here because RecyclerView only asks about positions below
        // getItemCount.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * One holder class serves all three view types; viewType decides which views were looked up
     * and how clicks are handled.
     */
    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        View rootView;
        int viewType;
        TextView titleText;
        ImageView imageView;
        ImageView cornerTagView;
        TextView descText;
        TextView lockText;
        RatingBar ratingBar;
        int defaultMax;
        float defaultRating;
        TextView titleView;

        /**
         * Title holders look up only the title view and get no click or focus listeners.
         */
        public PhotoHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView)itemView.findViewById(R.id.title);
            viewType = CategoryCardItemBean.TYPE_TITLE;
        }

        public PhotoHolder(View itemView, int viewType) {
            super(itemView);
            this.rootView = itemView;
            itemView.setOnClickListener(this);
            itemView.setOnFocusChangeListener(this);
            this.viewType = viewType;
            titleText = (TextView)itemView.findViewById(R.id.title);
            descText = (TextView)itemView.findViewById(R.id.desc);
            cornerTagView = (ImageView)itemView.findViewById(R.id.img_cornertag);
            imageView = (ImageView)itemView.findViewById(R.id.image);
            ratingBar = (RatingBar)itemView.findViewById(R.id.rb_ratingBar);
            // Keeps the layout's initial max and rating so that bindHolder can restore them when a
            // recycled holder shows an item without star data.
            if (ratingBar != null) {
                defaultMax = ratingBar.getMax();
                defaultRating = ratingBar.getRating();
            }
            lockText = (TextView)itemView.findViewById(R.id.txt_lock);
        }

        /**
         * Locked items show the lock layer and lock text in place of the rating bar.
         */
        public void setLocked(boolean lock) {
            if (lock) {
                rootView.findViewById(R.id.layer_lock).setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.GONE);
                lockText.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.layer_lock).setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                lockText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (viewType)
            {
                case CategoryCardItemBean.TYPE_ITEM: {

                    // The bound item comes from the view's tag, which bindHolder sets.
                    CategoryCardItemBean item = (CategoryCardItemBean)v.getTag();
                    ChannelInfo.INSTANCE.setSelectedItem(item);
                    // The position is looked up by objectId in the full list, title rows included,
                    // and is -1 when there is no match.
                    ChannelInfo.INSTANCE.setSelectedPosition(indexOf(item));
                    // A lock value of "1", in any case, means locked: the item goes to the
                    // listener, if one is set, instead of opening the card list.
                    if(item.lock != null && item.lock.equalsIgnoreCase("1")){
                        if(listener != null) {
                            listener.onItemClick(item);
                        }
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("packageid", item.objectId);
                        intent.setClass(context, CardListActivity.class);
                        // The cast sits inside the try, so a context that is not a
                        // CategoryActivity only logs and starts nothing; the click is still
                        // reported below.
                        try {
                            ((CategoryActivity)context).startActivityForResult(intent, 0);
                        } catch (Exception e)
                        {
                            ThrowableExtension.printStackTrace(e);
                            Log.v("CardCategoryAdapter", "start failed:PARAM_PACKAGEID " + e.toString());
                        }
                        StatReporter.reportClickPackage(ChannelInfo.INSTANCE.getCategoryId(), item.objectId);
                    }

                }
                    break;
                case CategoryCardItemBean.TYPE_PRODUCT: {
                    CategoryCardItemBean item = (CategoryCardItemBean)v.getTag();

                    // An item whose description is this action string is opened through
                    // startProductUrl; any other description is used directly as the intent
                    // action.
                    if ("tv.fun.flashcards.action.product".equalsIgnoreCase(item.description))
                    {
                        startProductUrl(item);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(item.description);
                        putUrlExtras(item, intent);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            FunApplication.getApplicationInstance().startActivity(intent);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            Log.v("CardCategoryAdapter", "start failed:TYPE_PRODUCT " + e.toString());
                        }

                    }
                    // Reported in both branches, even when starting the activity failed.
                    StatReporter.reportClickProduct(ChannelInfo.INSTANCE.getCategoryId(), item.objectId);

                }
                    break;
                default:
                    break;
            }

        }

        /**
         * Each query parameter of the item's url becomes a string extra; posterid is added last,
         * so it overrides a query parameter of the same name.
         */
        public void putUrlExtras(CategoryCardItemBean item, Intent intent) {
            Map<String, String> params = NetworkUtils.parseQuery(item.url);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            intent.putExtra("posterid", item.objectId);
        }

        public void startProductUrl(CategoryCardItemBean item) {
            if (item.url == null) {
                return;
            }
            // everything after the first '=' is passed on as the url
            String url = item.url.substring(item.url.indexOf('=')+1);
            Intent intent = new Intent();
            intent.setAction(item.description);
            intent.putExtra("url", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                FunApplication.getApplicationInstance().startActivity(intent);
            }
             catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                Log.v("CardCategoryAdapter", "start failed:TYPE_PRODUCT " + e.toString());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Every layout whose root gets this listener, meaning the item and product layouts,
            // must contain the focus frame view.
            View focusView = v.findViewById(R.id.img_focus);
            if (hasFocus) {
                focusView.setVisibility(View.VISIBLE);
                AnimationHelper.INSANCE.zoomViewByFlag(v, true);
            } else {
                focusView.setVisibility(View.GONE);
                AnimationHelper.INSANCE.zoomViewByFlag(v, false);
            }
        }
    }


    /**
     * Title rows use their own layout and the title-only holder; item and product rows get the
     * full holder.
     */
    public PhotoHolder createHolder(ViewGroup parent, int viewType) {

        PhotoHolder holder = null;
        View itemView = null;
        switch (viewType)
        {
            case CategoryCardItemBean.TYPE_TITLE:
                itemView = View.inflate(context, R.layout.layout_title2, null);
                holder = new PhotoHolder(itemView);
                break;
            case CategoryCardItemBean.TYPE_ITEM:
                itemView = View.inflate(context, R.layout.categorycard_item, null);
                holder =  new PhotoHolder(itemView, viewType);
                break;
            case CategoryCardItemBean.TYPE_PRODUCT:
                itemView = View.inflate(context, R.layout.categorycard_product, null);
                holder = new PhotoHolder(itemView, viewType);
                break;
        }
        return holder;
    }

    public void bindHolder(PhotoHolder photo, int position) {

        // Every bind pauses image loading and pushes the pending resume 500 ms out, so during fast
        // scrolling the resume keeps being postponed until binds stop.
        TVImageloader.getInstance().pause(context);
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);

        CategoryCardItemBean item = items.get(position);

        // The tag carries the item to onClick.
        photo.itemView.setTag(item);

        Resources res = context.getResources();

        switch (photo.viewType) {
            case CategoryCardItemBean.TYPE_TITLE:
                photo.titleView.setText(item.name);
                break;
            case CategoryCardItemBean.TYPE_ITEM:
                photo.titleText.setText(item.name);

                // An empty card count shows as 0 followed by the localized unit string.
                String num = TextUtils.isEmpty(item.cardNum) ? "" + 0 : item.cardNum;
                String desc = num + FunApplication.getApplicationInstance().getResources().getString(R.string.str_zhang);
                photo.descText.setText(desc);

                TVImageloader.getInstance().loadGlideImage(photo.imageView, item.image);
                if (item.lock != null && item.lock.equalsIgnoreCase("1")) {
                    photo.setLocked(true);
                } else {
                    photo.setLocked(false);
                    // starCount and score must be integer strings, because Integer.parseInt throws
                    // on anything else. Missing values fall back to the holder's layout defaults
                    // so that a recycled row does not keep old values.
                    if (item.starCount != null) {
                        photo.ratingBar.setMax(Integer.parseInt(item.starCount));
                    } else {
                        photo.ratingBar.setMax(photo.defaultMax);
                    }
                    if (item.score != null) {
                        photo.ratingBar.setRating(Integer.parseInt(item.score));
                    } else {
                        photo.ratingBar.setRating(photo.defaultRating);
                    }
                }

                // Hidden first so that a recycled row does not show the previous item's tag;
                // INVISIBLE keeps its space in the layout.
                photo.cornerTagView.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(item.cornerTag)) {
                    photo.cornerTagView.setVisibility(View.VISIBLE);

                    int width = res.getDimensionPixelSize(R.dimen.dimen_54);
                    int height = res.getDimensionPixelSize(R.dimen.dimen_54);
                    TVImageloader.getInstance().loadGlideImage(photo.cornerTagView, item.cornerTag, width, height);
                }
                break;
            case CategoryCardItemBean.TYPE_PRODUCT:
                int rudi = res.getDimensionPixelSize(R.dimen.dimen_24);
                TVImageloader.getInstance().loadGlideImage(photo.imageView, item.image, rudi);
                photo.cornerTagView.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(item.cornerTag)) {
                    photo.cornerTagView.setVisibility(View.VISIBLE);

                    int width = res.getDimensionPixelSize(R.dimen.dimen_54);
                    int height = res.getDimensionPixelSize(R.dimen.dimen_54);
                    TVImageloader.getInstance().loadGlideImage(photo.cornerTagView, item.cornerTag, width, height);
                }
                break;
        }

        // focusRequested stops later rebinds of the same position, such as after scrolling back,
        // from pulling focus again.
        if (!focusRequested && focusPosition == position) {
            // request focus on the remembered position once per data set
            focusRequested = true;

            photo.itemView.requestFocus();
        }
    }

    public void recycleHolder(PhotoHolder photo) {
        if (photo.imageView != null) {
            Log.v("CardCategoryAdapter", "onViewRecycled1");
            // Only holders with an image view cancel their load; title holders have none.
            TVImageloader.getInstance().clear(context, (ImageView)photo.imageView);
        }
        // Calls RecyclerView.Adapter's own onViewRecycled rather than this class's override, so
        // there is no recursion.
        super.onViewRecycled(photo);
    }

    private boolean focusRequested = false;
    /**
     * Takes effect only while the one-time focus request is still armed, that is, before that
     * position is bound after the last setItems or clearItems.
     */
    public void setFocusPosition(int position) {
        this.focusPosition = position;
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryCardItemBean item);
    }

    /**
     * Matches by objectId ignoring case and skips entries with an empty objectId. It returns the
     * first match, or -1 when there is none or the list is null.
     */
    public int indexOf(CategoryCardItemBean item) {

        if (items == null) {
            return -1;
        }

        for (int i = 0 ; i < items.size() ; i++) {
           CategoryCardItemBean bean = items.get(i);
            if (!TextUtils.isEmpty(bean.objectId) && bean.objectId.equalsIgnoreCase(item.objectId))
            {
                return i;
            }
        }
        return -1;
    }
}
