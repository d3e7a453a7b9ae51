/*
 * Shows the items of a VideoSelectionModel as a single horizontal row of cards, each with a
 * picture and a title, inside a panel whose parent is a VideoControllerView. onFinishInflate
 * builds the list, its adapter and its layout manager, so the other methods rely on it having run.
 * Making the view visible moves focus to the model's current item, scrolling it into place and
 * retrying over animation frames while that card is not laid out yet. Focused cards grow and long
 * titles open to two lines. A click hides the panel and selects the card's index in the model.
 */
package tv.fun.children.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.flashcards.common.R;
import tv.fun.flashcards.memory.TVImageloader;

public class VideoScheduleView extends FrameLayout implements VideoSelectionModel.SelectionListener {
	public static final JSONArray EMPTY_ARRAY = new JSONArray();

	ScheduleAdapter adapter;

	/**
	 * Gives the item count, the items and the current index; it is set outside this class, and
	 * until then the list has no cards.
	 */
	VideoSelectionModel dataSource;

	RecyclerView recyclerView;

    private GridLayoutManager gridLayoutManager;

	private ColorStateList normalTextColor;

	private ColorStateList selectedTextColor;

	/**
	 * Chooses the card layout in createHolder.
	 */
	String contentType;

	TVImageloader imageLoader;

    public VideoScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    @Override
	public void onItemStateChanged(int newIndex, int oldIndex) {
		// Both positions are notified, even when they are equal.
		adapter.notifyItemChanged(newIndex);
		adapter.notifyItemChanged(oldIndex);
	}

	@Override
	public void setVisibility(int newVisibility) {
		super.setVisibility(newVisibility);

		if (newVisibility == View.VISIBLE) {
			// With cards present, requestFocus goes through onRequestFocusInDescendants below;
			// with none laid out yet, a ScheduleFocusHelper is started instead.
			if (recyclerView.getChildCount() > 0) {
				requestFocus();
			} else {
				(new ScheduleFocusHelper(this)).start();
			}
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

		if (dataSource != null) {
			int currentPos = dataSource.getCurrentIndex();

			if (currentPos != RecyclerView.NO_POSITION) {

				View scrollTo = gridLayoutManager.findViewByPosition(currentPos);

				// The current card is scrolled to third place from the start so two earlier cards
				// stay in view: index 5 scrolls to 3, while indexes 0 and 1 both scroll to 0.
				int arrangePosition = currentPos - 2;
				if (arrangePosition < 0) {
					arrangePosition = 0;
				}
				if (scrollTo != null) {

					gridLayoutManager.scrollToPositionWithOffset(arrangePosition, 0);
					scrollTo.requestFocus();
				} else {
					// the item is not laid out yet: scroll first, then retry focusing it
					gridLayoutManager.scrollToPositionWithOffset(arrangePosition, 0);
					gridLayoutManager.postOnAnimation(new FocusRetryTask(currentPos));
				}
				// Focus is reported as taken even when only a retry is pending, so the default
				// search does not pick another card.
				return true;
			}
		}
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	public void animateFocus(View view, boolean focused, boolean immediate) {

		ObjectAnimator scalex;
		ObjectAnimator scaley;
		ObjectAnimator translate;
		AnimatorSet set;
		float animationValues[];
		if (focused) {
			// Focused cards scale from 1 to 1.08, and unfocused cards return from 1.08 to 1.
			animationValues = new float[] { 1F, 1.08F };
		} else {
			animationValues = new float[] { 1.08F, 1F };
		}

		scalex = ObjectAnimator.ofFloat(view, "scaleX", animationValues);
		// immediate gives zero duration, so the change applies without visible motion.
		scalex.setDuration(immediate ? 0 : 200);
		scalex.setInterpolator(new AccelerateDecelerateInterpolator());
		scaley = ObjectAnimator.ofFloat(view, "scaleY", animationValues);
		scaley.setDuration(immediate ? 0 : 200);
		scaley.setInterpolator(new AccelerateDecelerateInterpolator());
		// With a single value the animator runs from the current translationY to 0.
		translate = ObjectAnimator.ofFloat(view, "translationY", new float[] { 0F });
		translate.setDuration(immediate ? 0 : 200);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		set = new AnimatorSet();
		set.play(scalex).with(scaley).with(translate);
		set.start();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		final Resources res = getResources();

		normalTextColor = res.getColorStateList(R.color.video_schedule_text_color);
		selectedTextColor = res.getColorStateList(R.color.video_schedule_text_selected_color);
		recyclerView = (TvRecyclerView) findViewById(R.id.video_schedule_list);

		recyclerView.setHasFixedSize(true); //优化
		recyclerView.setItemAnimator(null); //禁动画

		final RecyclerView.ItemDecoration decoration = new ScheduleItemDecoration(res);
		recyclerView.addItemDecoration(decoration);

		// One span in horizontal orientation puts all cards in a single row.
		gridLayoutManager = new MyGridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
		adapter = new ScheduleAdapter();

		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(gridLayoutManager);
	}

	class MyGridLayoutManager extends GridLayoutManager {
		public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
			super(context, spanCount, orientation, reverseLayout);
		}

		/**
		 * Image loading pauses while the list is dragged or settling, and resumes once it is idle.
		 */
		@Override
		public void onScrollStateChanged(int state) {
			super.onScrollStateChanged(state);
			switch (state) {
				case RecyclerView.SCROLL_STATE_IDLE:
					TVImageloader.getInstance().resume(VideoScheduleView.this.getContext());
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					TVImageloader.getInstance().pause(VideoScheduleView.this.getContext());
					break;
			}
		}
	}

	private static final class ScheduleItemDecoration extends RecyclerView.ItemDecoration {
		public final int spacing;

		public ScheduleItemDecoration(Resources res) {
			spacing = res.getDimensionPixelSize(R.dimen.dimen_10);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Both sides of every card get the spacing, so neighbouring cards end up twice that
			// far apart.
			outRect.set(spacing, 0, spacing, 0);
		}
	}

	private static final class ScheduleHolder extends RecyclerView.ViewHolder {
		private final ImageView iconView;
		private final TextView titleView;
		/**
		 * iconHidden is true while the icon is hidden for a missing image, and titleHeight keeps
		 * the title height from before that.
		 */
		private boolean iconHidden;
		private int titleHeight;
        /**
         * Measures the title at dimen_30 text size against the dimen_380 width; wider titles get
         * two lines, and those over 1.7 times that width are cut to their first 23 characters plus
         * "...". The line count goes into the view's tag for onFocusChange, and an empty title
         * clears the tag and returns "". With a width of 380 px, a 500 px title keeps two lines
         * uncut, while a 700 px title exceeds 646 px and is cut.
         */
        public String fitTitle(String title,TextView titleView){
            if(TextUtils.isEmpty(title)||titleView==null){
                if(titleView!=null){
                    titleView.setTag(null);
                }
                return "";
            }
            Paint paint  = new Paint();
            paint.setTextSize(titleView.getResources().getDimensionPixelSize(R.dimen.dimen_30));
            //测量出文字占用宽度
            int textWidth = (int)paint.measureText(title);
            int textLineCount = 1;
            //计算期望宽度
            int expectWidth = titleView.getResources().getDimensionPixelSize(R.dimen.dimen_380);
            if(textWidth > expectWidth)  {
                if(textWidth > expectWidth){
                    textLineCount = 2;
                }
                //对于太长的文字，裁剪掉
                if(textWidth > (expectWidth*1.7)){
                    title = title.substring(0,Math.min(title.length(), 23));
                    title += "...";
                    textLineCount = 2;
                }
            }
            titleView.setTag(textLineCount);
            return  title;
        }
        public ScheduleHolder(View view) {
			super(view);

			iconView = (ImageView) view.findViewById(R.id.video_schedule_icon);
			titleView = (TextView) view.findViewById(R.id.video_schedule_title);
		}

		public void bind(JSONObject item, TVImageloader imageLoader, ColorStateList textColor) {
			String title = item.optString("name");
			title = fitTitle(title,titleView);
            titleView.setText(title);
			titleView.setTextColor(textColor);

			String iconUrl = item.optString("img");

			// Once hidden for a missing image, the icon is shown again and the title gets its
			// previous height back when a later bind of this holder has an image.
			if (iconHidden && !TextUtils.isEmpty(iconUrl)) {
				iconHidden = false;
				iconView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams restoreParams = titleView.getLayoutParams();
				restoreParams.height = titleHeight;
				titleView.setLayoutParams(restoreParams);
			}
			// Only a visible icon gets an image; a missing URL hides the icon and lets the title
			// fill the card's height.
			if (iconView.getVisibility() != View.GONE) {
				if (!TextUtils.isEmpty(iconUrl)) {
					TVImageloader.getInstance().loadGlideImage(iconView, iconUrl, 6);
				} else {
					iconView.setVisibility(View.GONE);
					iconHidden = true;

					ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
					// The current height is saved before it is replaced, so the restore step above
					// can put it back.
					titleHeight = layoutParams.height;

					layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
					titleView.setLayoutParams(layoutParams);
				}
			}
		}
	}

	final class ScheduleAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnFocusChangeListener {
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((ScheduleHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			recycleHolder((ScheduleHolder) holder);
		}

		@Override
		public int getItemCount() {
			return dataSource != null ? dataSource.getCount() : 0;
		}

		public void bindItem(ScheduleHolder holder, int position) {
			final JSONObject item = dataSource.getItem(position);
			if (item != null) {
				// A "$state$" of 0 or a missing key uses the normal colour, and any other value
				// uses the selected colour.
				holder.bind(item, imageLoader,
						item.optInt("$state$", 0) == 0 ? normalTextColor
								: selectedTextColor);
			}
		}

		public ScheduleHolder createHolder(ViewGroup parent, int viewType) {
			int resourceID = R.layout.video_schedule;
			// "video_anchor" and "video_special" use the special layout; any other type, including
			// null, uses the default one.
			if (TextUtils.equals(contentType, "video_episode")) {
				resourceID = R.layout.video_schedule;
			} else if (TextUtils.equals(contentType, "video_anchor")) {
				resourceID = R.layout.video_special_schedule;
			} else if (TextUtils.equals(contentType, "video_special")) {
				resourceID = R.layout.video_special_schedule;
			}

			final View view = LayoutInflater.from(VideoScheduleView.this.getContext()).inflate(resourceID, parent, false);

			view.setOnClickListener(this);
			view.setOnFocusChangeListener(this);

			return new ScheduleHolder(view);
		}

		public void recycleHolder(ScheduleHolder holder) {
			if (holder.iconView != null) {
				// Clears the image loader's work on the icon before the view is reused for another
				// item.
				TVImageloader.getInstance().clear(holder.iconView.getContext(), holder.iconView);
			}
			super.onViewRecycled(holder);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			v.setSelected(hasFocus);

            TextView title = (TextView) v.findViewById(R.id.video_schedule_title);
            // items with an empty name have no line count tag
            int lineCount = title != null && title.getTag() instanceof Integer ? (Integer) title.getTag() : 1;
            if(title != null){
                if(hasFocus){
                    // Only two-line titles change: focus opens them to two lines at dimen_106
                    // height, aligned top-left, and losing focus returns them to one centred line
                    // at dimen_65. The cast requires the title's parent to be a LinearLayout.
                    if(lineCount>1) {
                        title.setSingleLine(false);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_106);
                        title.setLayoutParams(layoutParams);
                        title.setGravity(Gravity.LEFT | Gravity.TOP);
                        title.setMaxLines(2);
                    }
                }else{
                    if(lineCount>1) {
                        title.setSingleLine(true);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_65);
                        title.setLayoutParams(layoutParams);
                        title.setGravity(Gravity.CENTER);
                    }
                }
            }
			animateFocus(v, hasFocus, false);

		}

		/**
		 * Hides the schedule through its VideoControllerView parent on every click, even on the
		 * current card, before selecting.
		 */
		@Override
		public void onClick(View v) {
			((VideoControllerView) VideoScheduleView.this.getParent()).hideSchedule();

			int newIndex = recyclerView.getChildAdapterPosition(v);
			// Clicking the current card does not select it again.
			if (newIndex != RecyclerView.NO_POSITION && newIndex != dataSource.getCurrentIndex()) {
				dataSource.selectIndex(newIndex);
			}
		}
	}

	/**
	 * Tries again on later animation frames to focus a card that was not laid out when focus was
	 * requested.
	 */
	private final class FocusRetryTask implements Runnable {

		private final int position;
		private int retryCount;

		public FocusRetryTask(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			View view = gridLayoutManager.findViewByPosition(position);
			if (view != null) {
				view.requestFocus();
			} else if (retryCount < 3) {
				// After the first run, up to 3 retries give 4 attempts in all; after that the task
				// stops without focusing anything.
				retryCount++;
				gridLayoutManager.postOnAnimation(this);
			}
		}
	}
}
