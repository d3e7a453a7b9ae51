/*
 * Shows the videos of a VideoSelectionModel as rows, marks the playing row with an animated icon
 * after its title and the paused row with a still one, and turns row clicks into selections on the
 * model. setDataSource must be called before any row appears, because the adapter reports zero
 * items while the model is null. It also registers this view as a listener, so onItemStateChanged
 * can refresh the old and new rows and scroll to the current one. Each row's VideoItemHolder
 * drives its icon through a Handler message loop chosen by the item's "$state$" value.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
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
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.d.NetworkMonitor;

public class VideoMenuView extends ListRecylerView implements VideoSelectionModel.SelectionListener {
    /**
     * Supplies the item count, the JSON items and the current index; it stays null until
     * setDataSource runs.
     */
    VideoSelectionModel dataSource;

    /**
     * Static, so one field serves every instance of this view. bind stores the holder of the row
     * in playing state here, and releaseCurrentHolder destroys and drops it.
     */
    protected static VideoItemHolder currentHolder;
    /**
     * Adapter position of the last focused row, or -1 until a row takes focus; addFocusables uses
     * it to send focus back to that row.
     */
    private int focusPosition = -1;


    public VideoMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        getResources();

        // The list itself does not take focus; its rows do, and addFocusables picks which row
        // receives it.
        setFocusable(false);
        setFocusableInTouchMode(false);

        setHasFixedSize(true);  //优化

        setItemAnimator(null);  //禁动画

        setAdapter(new VideoMenuAdapter());

        setLayoutManager(new MyLinearLayoutManager(context, 1, 1, false));
    }

    public final void setDataSource(VideoSelectionModel dataSource) {
        this.dataSource = dataSource;
        this.dataSource.addListener(this);
    }

    public final void refresh() {
        getAdapter().notifyDataSetChanged();
    }

    public final void refreshItem(int index) {
        getAdapter().notifyItemChanged(index);
    }

    @Override
    public void onItemStateChanged(int newIndex, int oldIndex) {
        final Adapter adapter = getAdapter();
        adapter.notifyItemChanged(newIndex);
        // When the same index is reported as both new and old, one notification is enough.
        if (newIndex != oldIndex) {
            adapter.notifyItemChanged(oldIndex);
        }

        // Keeps the current row on screen after the change.
        scrollToPosition(dataSource.getCurrentIndex());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the playing row's frame loop so no delayed messages outlive the view.
        releaseCurrentHolder();
        super.onDetachedFromWindow();
    }

    private final class VideoItemDecoration extends RecyclerView.ItemDecoration {
        public int offset;

        VideoMenuView menuView;

        public VideoItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (menuView.getChildAdapterPosition(view) != menuView.getAdapter().getItemCount() - 1) {
                outRect.set(0, offset, 0, offset);
            } else {
                outRect.set(0, offset, 0, offset);
            }
        }
    }

    /**
     * index counts laid-out child views, not adapter positions; the result is null when no child
     * sits at that index.
     */
    private VideoItemHolder getHolderAt(int index) {
        final View view = getChildAt(index);
        return view == null ? null : (VideoItemHolder) getChildViewHolder(view);
    }

    public void releaseCurrentHolder() {
        if (currentHolder != null) {
            currentHolder.destroyHolder();
            currentHolder = null;
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

        // Remembers the adapter position of the row that just received focus, so focus later
        // re-enters the list at that row.
        focusPosition = VideoMenuView.this.getChildViewHolder(child).getAdapterPosition();
        Log.i("VideoMenuView",  "focusPos = " + focusPosition);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        int currentPos = dataSource != null ? dataSource.getCurrentIndex() : -1;
        // Before any row has been focused, focus enters at the model's current index; with no
        // model this stays -1 and the default search is used.
        if (focusPosition == -1) {
            focusPosition = currentPos;
        }

        // Only when focus comes from outside the list is a single candidate offered, so moving in
        // from another view lands on the remembered row rather than the nearest one. If that row
        // is laid out but not focusable, or not laid out at all, the default search runs.
        if (!hasFocus() && focusPosition >= 0) {
            View firstFocusView = getLayoutManager().findViewByPosition(focusPosition);
            if (firstFocusView != null) {
                if (firstFocusView.isFocusable()) {
                    views.add(firstFocusView);
                }else {
                    super.addFocusables(views, direction, focusableMode);
                }
                return;
            }
        }

        super.addFocusables(views, direction, focusableMode);
    }

    /**
     * Holds one row's title and focus image, and animates a state icon after the title by posting
     * to its own Handler: message 1 shows the next frame and reposts itself every 200 ms, 2 ends
     * that loop and shows the paused drawable, and 3 shows the title with no icon.
     */
    private static final class VideoItemHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {
        private String title;

        /**
         * Index of the next animation frame, kept in 0 to 8 by showIcon.
         */
        private int frameIndex = 0;

        private final ImageView iconView;
        private final TextView titleView;

        Handler handler;

        public VideoItemHolder(View view) {
            super(view);

            view.setOnFocusChangeListener(this);

            iconView = (ImageView) view.findViewById(R.id.iv_focus);
            titleView = (TextView) view.findViewById(R.id.video_menu_title);

            initHandler();
        }

        public void startPlayback() {
            Log.v("VideoMenuView", "start");
            if (handler == null) {
                return;
            }
            // Clearing queued messages first keeps at most one frame loop per row, even when bind
            // runs several times on the same holder.
            clearMessages();
            // The first frame appears 200 ms after the call.
            handler.sendEmptyMessageDelayed(1, 200);
        }

        public void pausePlayback() {
            Log.v("VideoMenuView", "start to pause");
            if (handler == null) {
                return;
            }
            clearMessages();
            handler.sendEmptyMessage(2);
        }

        public void stopPlayback() {
            Log.v("VideoMenuView", "all to stop");
            if (handler == null) {
                return;
            }
            clearMessages();
            handler.sendEmptyMessage(3);
        }

        public void destroyHolder() {
            Log.v("VideoMenuView", "holder destroy");
            if (handler == null) {
                return;
            }
            clearMessages();
            // With the handler gone, every later start, pause or stop call on this holder returns
            // without effect.
            handler = null;
        }

        private void clearMessages() {
            if (handler == null) {
                return;
            }
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
        }

        private void initHandler() {
            // Created without a Looper argument, so it is bound to the Looper of the thread that
            // constructs the holder.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            showIcon(AppConfig.getInstance().getDrawable(frameIndex));
                            // Reposting keeps the loop running until clearMessages, message 2 or
                            // destroyHolder ends it.
                            handler.sendEmptyMessageDelayed(1, 200);
                            break;
                        case 2:
                            handler.removeMessages(1);
                            showIcon(loadDrawable(R.drawable.video_paused));
                            break;
                        case 3:
                            showIcon(null);
                            break;
                    }
                }
            };
        }

        public Drawable loadDrawable(int resId) {
            return  AppConfig.getInstance().getContext().getResources().getDrawable(resId);
        }

        public void showIcon(Drawable drawable) {
            // The trailing space is the character the image span covers, so the icon appears right
            // after the title.
            final SpannableString text = new SpannableString(title + " ");
            if (drawable != null) {
                // The icon is drawn at 30 by 30 pixels.
                drawable.setBounds(0, 0, 30, 30);
                text.setSpan(new CenteredImageSpan(drawable),
                        title.length(), title.length() + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(text);

            // Every call advances the frame, also for the paused and empty icons; after frame 8
            // the index becomes 9 and wraps to 0, so frames 0 to 8 from AppConfig are used in
            // turn.
            frameIndex++;
            if (frameIndex >= 9) {
                frameIndex = 0;
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the focused row shows the focus image, and the selected state lets the title
            // use its selected styling.
            iconView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            titleView.setSelected(hasFocus);
        }

        public void bind(JSONObject data) {
            title = data.optString("name");

            // "$state$" 1 means playing, 2 paused, and any other value, including a missing key,
            // stops the icon.
            switch (data.optInt("$state$", 0)) {
                case 1: // playing
                    currentHolder = this;
                    startPlayback();
                    break;
                case 2: // paused
                    pausePlayback();
                    break;
                default:
                    stopPlayback();
                    break;
            }

            // The state messages are queued rather than handled here, so this plain title shows
            // first and the handler's next message replaces it with the title plus icon.
            titleView.setText(title);
        }
    }


    final class VideoMenuAdapter extends Adapter implements View.OnClickListener {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindHolder((VideoItemHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            recycleHolder((VideoItemHolder) holder);
        }

        @Override
        public int getItemCount() {
            // Zero rows until a data source is set.
            return dataSource != null ? dataSource.getCount() : 0;
        }

        public VideoItemHolder createHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(VideoMenuView.this.getContext()).
                    inflate(R.layout.video_menu_view, parent, false);
            // One adapter instance handles clicks for every row.
            view.setOnClickListener(this);
            return new VideoItemHolder(view);
        }

        public void bindHolder(VideoItemHolder holder, int position) {
            final JSONObject item = dataSource.getItem(position);
            // When the model returns null for a position, the holder keeps whatever it showed
            // before.
            if (item != null) {
                holder.bind(item);
            }
        }

        public void recycleHolder(VideoItemHolder holder) {
            // Ends the frame loop and clears the icon, so a recycled view does not keep animating
            // for its old item.
            holder.stopPlayback();
            super.onViewRecycled(holder);
        }

        @Override
        public void onClick(View v) {

            int newIndex = VideoMenuView.this.getChildAdapterPosition(v);

            // With no network only a toast is shown, and the selection stays unchanged.
            if (NetworkMonitor.getInstance().getNetworkState() == NetworkListener.NetworkState.DISCONNECTED) {
                ToastUtils.showToast(VideoMenuView.this.getContext(), VideoMenuView.this.getContext().getString(R.string.error_network),Toast.LENGTH_SHORT);
            } else {
                if (newIndex != RecyclerView.NO_POSITION) {
                    // The old playing row is stopped before the selection moves, but only if it is
                    // laid out; a row off screen has no holder to stop.
                    final VideoItemHolder current = (VideoItemHolder) VideoMenuView.this.findViewHolderForAdapterPosition(dataSource.getCurrentIndex());
                    if (current != null) {
                        current.stopPlayback();
                    }
                    dataSource.selectIndex(newIndex);
                }
            }
        }
    }
}
