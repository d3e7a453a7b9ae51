/*
 * Shows a vertical RecyclerView list of video entries backed by a VideoSelectionModel. Each row
 * has a thumbnail, a title and an icon after the title that shows the item's "$state$": animated
 * frames when playing, a paused image when paused, and none otherwise. Clicking a row asks the
 * model to select it, and the model's notification calls onItemStateChanged, which rebinds the
 * affected rows and scrolls to the current one. Row animations run as Handler message loops on
 * each holder. A static field tracks the last row bound as playing so it can be released when the
 * view detaches. addFocusables returns focus to the last focused or selected row.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.fun.children.util.ToastUtils;
import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.common.R;
import tv.fun.flashcards.common.image.ImageLoader;
import tv.fun.flashcards.common.network.NetworkMonitor;
import tv.fun.flashcards.common.network.NetworkStateListener;

public class VideoSpecialMenuView extends ListRecylerView implements
        VideoSelectionModel.SelectionListener {

    private static final String TAG = "VideoMenuView";

    /**
     * Static, so it is shared by every instance of this view, and it is cleared by
     * releasePlayingHolder.
     */
    protected static VideoItemHolder playingHolder;

    /**
     * Must be set through setSelectionModel before rows are bound. getItemCount allows null, but
     * binding and clicking do not.
     */
    VideoSelectionModel selectionModel;

    private static final class VideoItemHolder extends RecyclerView.ViewHolder
            implements View.OnFocusChangeListener {

        private static final int MSG_ANIM = 1;
        private static final int MSG_STILL = 2;
        private static final int MSG_END = 3;

        private final ImageView focusIcon;
        private final ImageView labelImage;
        private final TextView titleView;

        public VideoItemHolder(View itemView) {
            super(itemView);
            itemView.setOnFocusChangeListener(this);
            focusIcon = (ImageView) itemView.findViewById(R.id.iv_focus);
            labelImage = (ImageView) itemView.findViewById(R.id.img_label);
            titleView = (TextView) itemView.findViewById(R.id.video_menu_title);

            initHandler();
        }

        /**
         * Advanced by every showTitleWithIcon call and wrapped after 8, so it stays in the range 0
         * to 8.
         */
        private int frameIndex = 0;

        Handler handler;

        public void startAnimating() {
            Log.v(TAG, "start");
            if (handler == null) {
                return;
            }

            // Clearing pending messages first keeps a single frame loop running, with the first
            // frame after 200 ms.
            cancelMessages();
            handler.sendEmptyMessageDelayed(MSG_ANIM, 200);
        }

        public void pauseAnimating() {
            Log.v(TAG, "start to pause");
            if (handler == null) {
                return;
            }

            cancelMessages();
            handler.sendEmptyMessage(MSG_STILL);
        }

        public void stopAnimating() {
            Log.v(TAG, "all to stop");
            if (handler == null) {
                return;
            }

            cancelMessages();
            handler.sendEmptyMessage(MSG_END);
        }

        public void release() {

            Log.v(TAG, "holder destroy");

            if (handler == null) {
                return;
            }

            cancelMessages();
            // From here on handler stays null, so start, pause and stop do nothing for this
            // holder.
            handler = null;
        }

        private void cancelMessages() {
            if (handler == null) {
                return;
            }

            handler.removeMessages(MSG_ANIM);
            handler.removeMessages(MSG_STILL);
            handler.removeMessages(MSG_END);
        }

        private void initHandler() {
            handler = new Handler() {

                @Override
                public void handleMessage(android.os.Message msg) {
                    switch (msg.what) {

                        // Each frame posts the next one 200 ms later. The loop ends only when
                        // MSG_ANIM is removed, by cancelMessages or by MSG_STILL.
                        case MSG_ANIM:
                            showTitleWithIcon(AppConfig.getInstance().getPlayingFrame(frameIndex));
                            handler.sendEmptyMessageDelayed(MSG_ANIM, 200);
                            break;

                        case MSG_STILL:
                            handler.removeMessages(MSG_ANIM);
                            showTitleWithIcon(getFrameDrawable(R.drawable.video_paused));

                            break;

                        case MSG_END:
                            showTitleWithIcon((Drawable) null);
                            break;

                        default:
                            break;
                    }
                }
            };
        }

        public Drawable getFrameDrawable(int id) {
            return AppConfig.getInstance().getContext().getResources()
                    .getDrawable(id);
        }

        public void showTitleWithIcon(Drawable icon) {
            // title already ends with the space from ellipsizeTitle, and one more space is added
            // for the icon. Example: "Abc " gives "Abc  ", and the 30x30 icon replaces the
            // character at index 4.
            SpannableString span = new SpannableString(title + " ");
            if (icon != null) {
                icon.setBounds(0, 0, 30, 30);
                span.setSpan(new CenteredImageSpan(icon), title.length(), title.length() + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(span);
            frameIndex++;
            if (frameIndex >= 9) {
                frameIndex = 0;
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            focusIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            titleView.setSelected(hasFocus);

        }

        private String title;

        /**
         * The title is stored before the state switch because the queued messages read it when
         * they run.
         */
        public void bindItem(JSONObject data) {

            title = data.optString("name");
            title = ellipsizeTitle(title);

            // "$state$": 1 = playing, 2 = paused, anything else = stopped
            switch (data.optInt("$state$", 0)) {
                case 1:
                    // Any row bound as playing replaces the static reference, even if another row
                    // was playing.
                    playingHolder = this;
                    startAnimating();
                    break;
                case 2:
                    pauseAnimating();
                    break;

                default:
                    stopAnimating();
                    break;
            }

            // This runs before any queued message is handled, so the plain title shows first and
            // the next message replaces it with the icon version.
            titleView.setText(title);

            Log.v(TAG, "loadGlideImage" + data.optString("name"));

            ImageLoader.getInstance().loadTransformed(labelImage, data.optString("img"),
                    6,
                    labelImage.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_160),
                    labelImage.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_90));

        }

        /**
         * Cuts the title to 23 characters plus "..." only when its width at dimen_32 exceeds
         * dimen_633 and it is longer than 23 characters. A space is always added. Example: a wide
         * 30-character title becomes 23 characters, "...", and a space, 27 characters in all.
         */
        public String ellipsizeTitle(String title) {
            Paint p = new Paint();
            p.setTextSize(labelImage.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_32));
            int mTextWith = (int) p.measureText(title);

            if (mTextWith > labelImage.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_633) &&
                    title.length() > 23) {

                title = title.substring(0, 23) + "...";
            }

            title += " ";

            return title;
        }
    }

    final class VideoMenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItemHolder((VideoItemHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            recycleItemHolder((VideoItemHolder) holder);
        }

        @Override
        public int getItemCount() {
            // Without a model, the list shows no rows.
            return selectionModel != null ? selectionModel.getCount() : 0;
        }

        public VideoItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.video_special_menu_view,
                    parent, false);
            view.setOnClickListener(this);

            return new VideoItemHolder(view);
        }

        public void bindItemHolder(VideoItemHolder holder, int position) {
            JSONObject item = selectionModel.getItem(position);
            // A position with no JSON item leaves the holder showing whatever it last bound.
            if (item != null) {
                holder.bindItem(item);
            }
        }

        public void recycleItemHolder(VideoItemHolder holder) {
            // Stopping here keeps a recycled row from posting frames for its earlier item.
            holder.stopAnimating();
            super.onViewRecycled(holder);
        }

        @Override
        public void onClick(View v) {

            int pos = getChildAdapterPosition(v);

            // While disconnected, a toast is shown and the selection is left unchanged.
            if (NetworkMonitor.getInstance().currentState() == NetworkStateListener.ConnectionState.DISCONNECTED) {

                ToastUtils.showToast(getContext(), getContext().getString(R.string.error_network), Toast.LENGTH_SHORT);
                return;

            }

            if (pos != NO_POSITION) {

                VideoItemHolder holder = getItemHolder(selectionModel.getCurrentIndex());

                if (holder != null) {
                    holder.stopAnimating();
                }

                // The model then notifies onItemStateChanged, which rebinds the old and new rows
                // using the states the model just wrote.
                selectionModel.selectIndex(pos);

            }
        }
    }

    private final class VideoItemDecoration extends RecyclerView.ItemDecoration {

        public final int spacing;

        public VideoItemDecoration(Resources res) {
            if (TextUtils.equals(AppConfig.getInstance().getChannel(), "2213") ||
                    TextUtils.equals(AppConfig.getInstance().getChannel(), "3032")) {
                spacing = res.getDimensionPixelSize(R.dimen.dimen_10);
            } else {
                spacing = res.getDimensionPixelSize(R.dimen.dimen_10);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = getChildAdapterPosition(view);
            if (position != (getAdapter().getItemCount() - 1)) {
                // Every row, including the last, gets spacing above and below, so neighbouring
                // rows are twice the spacing apart.
                outRect.set(0, spacing, 0, spacing);
            } else {
                outRect.set(0, spacing, 0, spacing);
            }
        }
    }

    /**
     * Adapter position of the last row that received focus, or NO_POSITION until one does.
     */
    private int focusPosition = RecyclerView.NO_POSITION;

    public VideoSpecialMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        final Resources res = getResources();
        // The list itself never takes focus, so focus goes to its rows.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setHasFixedSize(true);
        // No item animator, so the frequent notifyItemChanged rebinds redraw without a change
        // animation.
        setItemAnimator(null);

        setAdapter(new VideoMenuAdapter());
        addItemDecoration(new VideoItemDecoration(res));
        setLayoutManager(new MyLinearLayoutManager(context, VERTICAL, 1, false));
    }

    /**
     * A null model throws here. The adapter is not notified here, so rows appear once refreshAll
     * or a model change runs.
     */
    public final void setSelectionModel(VideoSelectionModel newModel) {
        selectionModel = newModel;
        selectionModel.addListener(this);
    }

    public final void refreshAll() {
        getAdapter().notifyDataSetChanged();
    }

    public final void refreshItem(int index) {
        getAdapter().notifyItemChanged(index);
    }

    @Override
    public void onItemStateChanged(int lastIndex, int newIndex) {
        RecyclerView.Adapter adapter = getAdapter();
        // When the index did not change, only that one row is rebound.
        adapter.notifyItemChanged(lastIndex);
        if (lastIndex != newIndex) {

            adapter.notifyItemChanged(newIndex);

        }
        // Scrolling keeps the newly current row in view.
        scrollToPosition(selectionModel.getCurrentIndex());
    }

    @Override
    protected void onDetachedFromWindow() {
        // The shared playing holder is released before detaching, which also ends its frame loop.
        releasePlayingHolder();
        super.onDetachedFromWindow();
    }

    private VideoItemHolder getItemHolder(int pos) {
        // getChildAt takes an index among the attached child views, not an adapter position.
        View child = getChildAt(pos);

        if (child == null) {
            return null;
        }

        return (VideoItemHolder) getChildViewHolder(child);
    }

    public void releasePlayingHolder() {
        if (playingHolder != null) {
            playingHolder.release();
            playingHolder = null;
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

        ViewHolder holder = getChildViewHolder(child);
        // Can be NO_POSITION while adapter updates are pending, and addFocusables then falls back
        // to the current selection.
        focusPosition = holder.getAdapterPosition();

        Log.i(TAG, "focusPos = " + focusPosition);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // When focus enters from outside, only the remembered row is offered, or the current
        // selection if no row has been focused yet. If that row is not laid out, or the list
        // already holds focus, the default search over all rows is used.
        int currentSelectionPosition = selectionModel != null ? selectionModel.getCurrentIndex() : RecyclerView.NO_POSITION;
        if (focusPosition == RecyclerView.NO_POSITION) {
            focusPosition = currentSelectionPosition;
        }

        if (!hasFocus()
                && focusPosition != RecyclerView.NO_POSITION && focusPosition >= 0) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            View view = layoutManager.findViewByPosition(focusPosition);
            if (view != null) {
                if (view.isFocusable()) {
                    views.add(view);
                } else {
                    super.addFocusables(views, direction, focusableMode);
                }
                return;
            }
        }
        super.addFocusables(views, direction, focusableMode);
    }
}
