/*
 * Shows a horizontally scrolling row of tabs for D-pad use. notifyDataSetChanged places each
 * adapter view in an inner TvLinearLayout and tags it with its position. When a tab gains focus it
 * becomes selected, either directly or through a bound ViewPager whose onPageSelected calls
 * setCurrentItem back. mSelectedTabIndex and the mHasFocus flag are shared by key handling, focus
 * callbacks and selection. When focus leaves the row, the inner layout is marked so that the next
 * focus entering from outside is sent to the selected tab rather than the nearest one.
 */
package tv.fun.flashcards.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.AnimationHelper;

public class TvHListView extends HorizontalScrollView implements
		android.support.v4.view.ViewPager.OnPageChangeListener,
		View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "TvTabIndicator";

	private TvFocusListener.OnTriggerBoundaryListener mOnTriggerBoundaryListener;

	private LayoutInflater mInflater;
	private TvHListViewAdapter mAdapter;
	private int mTextSize;
	private ImageView mFocus;
	private OnItemSelectedListener mOnItemSelectedListener;
	private TvOnClickListener onClickListener;
	/**
	 * Stays -1 until an adapter or pager sets it; notifyDataSetChanged then clamps it into the tab
	 * range.
	 */
	private int mSelectedTabIndex = -1;
	private TvLinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	private int mLeftPadding;
	private int mTopPadding;
	private int mRightPadding;
	private int mBottomPadding;
	private int mInnerMargin;

	/**
	 * The pending scroll posted by animateToTab; it is removed before a new one is posted, so only
	 * the latest selection scrolls.
	 */
	private Runnable mTabSelector;

	/**
	 * The view's own focus flag, returned by hasFocus() in place of the framework state;
	 * setCurrentItem moves real focus to the selected tab only while it is true.
	 */
	private boolean mHasFocus;

	private TvFocusListener.OnFocusLostListener mOnFocusLostListener;

	public TvHListView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public TvHListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = LayoutInflater.from(context);
		Log.d(TAG, "TvTabIndicator mLeftPadding:" + mLeftPadding + ",mTopPadding:" + mTopPadding
				+ ",mRightPadding:" + mRightPadding + ",mBottomPadding:" + mBottomPadding);
		setHorizontalScrollBarEnabled(false);
		// Lets tab children draw outside this view's bounds.
		setClipChildren(false);

		// The edge is never drawn, but its length is still read by
		// computeScrollDeltaToGetChildRectOnScreen as a margin kept clear at each side.
		setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.dimen_100px));
		setHorizontalFadingEdgeEnabled(false);

		mTabLayout = new TvLinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Calling setOnFocusGainListener later replaces this listener, so gainFocus stops being
		// called.
		mTabLayout.setOnFocusGainListener(new TvFocusListener.OnFocusGainListener() {
			@Override
			public void onFocusGain(int dir) {
				gainFocus();
			}
		});

		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setAdapter(TvHListViewAdapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * An index outside [0, count) is ignored and the previous selection is kept; a null or empty
	 * adapter is stored, but the existing tabs are not rebuilt.
	 */
	public void setAdapter(TvHListViewAdapter adapter, int selectedTabIndex) {
		mAdapter = adapter;
		if (adapter != null && adapter.getCount() > 0) {
			if (selectedTabIndex >= 0 && selectedTabIndex < adapter.getCount()) {
				mSelectedTabIndex = selectedTabIndex;
			}
			notifyDataSetChanged();
		}
	}

	public void setOnClickListener(TvOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setFocusView(ImageView focus) {
		mFocus = focus;
	}

	public void setViewPager(ViewPager pager) {
		setViewPager(pager, 0);
	}

	/**
	 * A null pager, or the pager already bound, is ignored. A pager without an adapter throws. Tab
	 * titles come from the pager adapter's page titles.
	 */
	public void setViewPager(final ViewPager pager, int initTabIdx) {
		if (pager != null && mViewPager != pager) {
			pager.setOnPageChangeListener(null);

			final PagerAdapter adapter = pager.getAdapter();
			if (adapter == null) {
				throw new IllegalStateException(
						"ViewPager does not have adapter instance.");
			}

			mViewPager = pager;
			mAdapter = new TvHListViewAdapter() {
				@Override
				public View getView(int position) {
					return null;
				}

				@Override
				public String getTitle(int position) {
					CharSequence title = adapter.getPageTitle(position);
					return title != null ? title.toString() : null;
				}

				@Override
				public String getIcon(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return adapter.getCount();
				}

			};

			// initTabIdx is not range-checked here; notifyDataSetChanged clamps it.
			mSelectedTabIndex = initTabIdx;
			// This runs before this view registers as the page listener, so the initial move does
			// not call back into onPageSelected; notifyDataSetChanged applies the selection
			// instead.
			mViewPager.setCurrentItem(initTabIdx);
			pager.setOnPageChangeListener(this);
			notifyDataSetChanged();
		}
	}

	public int getSeletedTabIndex() {
		return mSelectedTabIndex;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setOnTriggerBoundaryListener(
			TvFocusListener.OnTriggerBoundaryListener onTriggerBoundaryListener) {
		mOnTriggerBoundaryListener = onTriggerBoundaryListener;
	}

	public void setOnFocusLostListener(TvFocusListener.OnFocusLostListener onFocusLostListener) {
		mOnFocusLostListener = onFocusLostListener;
	}

	public void setOnFocusGainListener(TvFocusListener.OnFocusGainListener listener) {
		mTabLayout.setOnFocusGainListener(listener);
	}

	/**
	 * Needs mAdapter to be non-null. Each tab's tag holds its adapter position, while selection
	 * and key moves use its child position, so the two agree only when getView returns a view for
	 * every position.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		int size = mAdapter.getCount();
		for (int i = 0; i < size; i++) {
			View tabView = mAdapter.getView(i);
			if (tabView != null) {
				addTab(tabView, i);
			}
		}

		// Keeps the index within the tabs, so setCurrentItem starts at tab 0 when nothing was
		// selected.
		if (mSelectedTabIndex >= size) {
			// For example, with 3 tabs an index of 5 becomes 2; with 0 tabs any index of 0 or more
			// becomes -1, so setCurrentItem selects nothing.
			mSelectedTabIndex = size - 1;
		} else if (mSelectedTabIndex < 0) {
			mSelectedTabIndex = 0;
		}

		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	private void addTab(View itemView, int index) {
		itemView.setOnFocusChangeListener(this);
		itemView.setOnClickListener(this);
		// onFocusChange reads this tag back, and dispatchKeyEvent uses it to recognise a focus
		// target as a tab.
		itemView.setTag(R.integer.tv_tab_index, index);
		mTabLayout.addView(itemView);
	}

	/**
	 * Marks only child idx as selected and clears the rest; it does not notify any listener. An
	 * out-of-range idx deselects every tab and schedules no scroll.
	 */
	public void setCurrentItem(int idx) {
		Log.d(TAG, "setCurrentItem idx=" + idx);
		mSelectedTabIndex = idx;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = i == idx;
			child.setSelected(isSelected);
			if (isSelected) {
				if (mHasFocus) {
					child.requestFocus();
				}
				animateToTab(idx);
			}
		}
	}

	/**
	 * Posting the scroll lets it read the tab's position after any pending layout.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
            @Override
            public void run() {
                // Scrolls only to the right, by the amount the tab overshoots the visible area;
                // for example, with width 1000, scrollX 0 and tab right 1150, it scrolls by 150. A
                // tab left of the view is not scrolled here, and mTabSelector is cleared only when
                // a scroll happened.
                final int scrollPos = tabView.getRight() > getScrollX() + getWidth()
                        ? tabView.getRight() - (getScrollX() + getWidth()) : 0;
                if (tabView.getRight() > getScrollX() + getWidth()) {
                    smoothScrollBy(scrollPos, 0);
                    mTabSelector = null;
                }
            }
        };
		post(mTabSelector);
	}
	
	/**
	 * 计算某个子孙view相对于本控件父布局的坐标
	 * @param descendant 要计算其坐标的view
	 * @return 坐标Rect
	 */
	protected Rect findLocationWithView(View descendant) {
		Rect rect = findOffsetDescendantRectToMyCoords(descendant);
		return rect;
	}

	/**
	 * Returns the x scroll that brings rect (in content coordinates) into view, keeping the
	 * fading-edge length clear unless rect touches a content end. For example, with width 1000,
	 * scrollX 0, an edge of 100 and padding 0, the window is 100..900; for rect 850..1050 the
	 * result is 1050-900 = 150, capped at the distance to the content's right end.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		if (getChildCount() == 0)
			return 0;
		int width = getWidth();
		int screenLeft = getScrollX();
		int screenRight = screenLeft + width;

		int fadingEdge = getHorizontalFadingEdgeLength();

		// leave room for left fading edge as long as rect isn't at very left  
		if (rect.left > 0) {
			screenLeft += fadingEdge;
		}

		// leave room for right fading edge as long as rect isn't at very right  
		//这里是水平滚动，如果是竖向的ListView,就是getHeight();  
		if (rect.right < getChildAt(0).getWidth()) {
			screenRight -= fadingEdge;
		}
		int scrollXDelta = 0;

		// Returns 0 when rect is already inside the window or spans both of its sides.
		if (rect.right > screenRight && rect.left > screenLeft) {
			// need to move right to get it in view: move right just enough so  
			// that the entire rectangle is in view (or at least the first  
			// screen size chunk).  

			if (rect.width() > width) {
				// just enough to get screen size chunk on  
				scrollXDelta += (rect.left - screenLeft);
			} else {
				// entire rect wasn't in view, just snap it into view  
				scrollXDelta += (rect.right + getPaddingRight() - screenRight);
			}

			// make sure we aren't scrolling beyond the end of our content  
			int right = getChildAt(0).getRight(); //水平滚动的话 是getRight();  
			// The cap stops the scroll from running past the content end; the left branch below
			// keeps the scroll from going below 0.
			int distanceToRight = right + getPaddingRight() - screenRight;
			scrollXDelta = Math.min(scrollXDelta, distanceToRight);

		} else if (rect.left < screenLeft && rect.right < screenRight) {
			// need to move left to get it in view: move left just enough so that  
			// entire rectangle is in view (or at least the first screen  
			// size chunk of it).  

			if (rect.width() > width) {
				// screen size chunk  
				scrollXDelta -= (screenRight - rect.right);
			} else {
				// entire rect wasn't in view, just snap it into view  
				scrollXDelta -= (screenLeft + getPaddingLeft() - rect.left);
			}

			// make sure we aren't scrolling any further than the left of our content  
			scrollXDelta = Math.max(scrollXDelta, -getScrollX());
		}
		return scrollXDelta;
	}

	/**
	 * Returns null while no tab is selected (index -1).
	 */
	public View getCurentItem() {
		return mTabLayout.getChildAt(mSelectedTabIndex);
	}

	/**
	 * Each tab must carry the index tag and contain views with ids shadow and img_focus. With a
	 * pager bound, selection goes through the pager, and its onPageSelected calls setCurrentItem.
	 * The listener gets the index from before the change.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int index = (Integer) v.getTag(R.integer.tv_tab_index);
		Log.d(TAG,
				"onFocusChange index=" + index + ", hasFocus=" + hasFocus);
		Log.d(TAG, "mSelectedTabIndex = " + mSelectedTabIndex);
		if (hasFocus) {
			int previousTabIndex = mSelectedTabIndex;
			int newtabIndex = index;
			if (mViewPager == null) {
				setCurrentItem(newtabIndex);
			} else {
				mViewPager.setCurrentItem(newtabIndex);
			}
			if (mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected(v, previousTabIndex,
						newtabIndex);
			}
		}

		View shadow = v.findViewById(R.id.shadow);
		View focus = v.findViewById(R.id.img_focus);
		if (hasFocus) {
			// The focused tab hides its shadow, shows its focus image and is zoomed; losing focus
			// reverses all three.
			shadow.setVisibility(View.GONE);
			focus.setVisibility(View.VISIBLE);

			AnimationHelper.INSANCE.zoomViewByFlag(v, true);
		} else {
			shadow.setVisibility(View.VISIBLE);
			focus.setVisibility(View.GONE);

			AnimationHelper.INSANCE.zoomViewByFlag(v, false);

		}

	}

	/**
	 * Reached through the inner layout's focus-gain listener. It sets the flag before requesting
	 * focus, so the selected tab's focus callback sees the row as focused.
	 */
	private void gainFocus() {
		Log.d(TAG, "gainFocus mSelectedTabIndex=" + mSelectedTabIndex);
		mHasFocus = true;
		View focusChild = mTabLayout.getChildAt(mSelectedTabIndex);
		if (focusChild != null) {
			focusChild.requestFocus();
		}
	}

	/**
	 * Marks the inner layout so that the next focus entering from outside goes through
	 * TvLinearLayout.requestFocus to the selected tab.
	 */
	public void lostFocus() {
		mHasFocus = false;
		mTabLayout.markChildFocus();
	}

	public void setFocus(boolean focus) {
		mHasFocus = focus;
	}

	@Override
	public boolean hasFocus() {
		return mHasFocus;
	}

	/**
	 * Handles key-down only. Left and right move one tab by index; at the first or last tab the
	 * boundary listener may consume the key, and without a listener the key is swallowed. Other
	 * keys, and edge keys the listener does not consume, go to the focus search below.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.d(TAG,
					"dispatchKeyEvent keycode=" + event.getKeyCode());
			int dir = 0;
			switch (event.getKeyCode()) {

				case KeyEvent.KEYCODE_DPAD_LEFT:
					dir = View.FOCUS_LEFT;
					break;

				case KeyEvent.KEYCODE_DPAD_UP:    //方向键上
					dir = View.FOCUS_UP;
					break;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					dir = View.FOCUS_RIGHT;
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN:
					dir = View.FOCUS_DOWN;
					break;
			}
			if (dir == View.FOCUS_LEFT) {
				// For example, at index 0 with a listener that returns false, Left falls through
				// to the focus search.
				if (mSelectedTabIndex <= 0) {
					if (mOnTriggerBoundaryListener != null) {
						if (mOnTriggerBoundaryListener.onTriggerBoundary(dir)) {
							return true;
						}
					} else {
						return true;
					}
				} else {
					// A missing neighbour falls through to the focus search.
					final View focusView = mTabLayout.getChildAt(mSelectedTabIndex - 1);
					if (focusView != null) {
						focusView.requestFocus();
						return true;
					} 
				}
			} else if (dir == View.FOCUS_RIGHT) {
				if (mSelectedTabIndex >= mTabLayout.getChildCount() - 1) {
					if (mOnTriggerBoundaryListener != null) {
						if (mOnTriggerBoundaryListener.onTriggerBoundary(dir)) {
							return true;
						}
					} else {
						return true;
					}
				} else {
					final View focusView = mTabLayout
							.getChildAt(mSelectedTabIndex + 1);
					if (focusView != null) {
						focusView.requestFocus();
						return true;
					} 
				}
			}
            //退出 导航栏外部的时候。
			View focus = findFocus();
			Log.d(TAG,
					"dispatchKeyEvent findFocus:" + focus);
			// The FOCUS_* direction constants are positive, so dir > 0 means one of the four D-pad
			// keys was pressed.
			if (dir > 0 && focus != null) {
				View nextFocus = focus.focusSearch(dir);
				Log.d(TAG,
						"dispatchKeyEvent focusSearch=" + nextFocus);
				if (nextFocus == null) {
					if (mOnTriggerBoundaryListener != null) {
						if (mOnTriggerBoundaryListener.onTriggerBoundary(dir)) {
							return true;
						}
					} else {
						return true;
					}
				} else if (!(nextFocus instanceof TextView)
						|| nextFocus.getTag(R.integer.tv_tab_index) == null) {
					lostFocus();
					if (mOnFocusLostListener != null) {
						mOnFocusLostListener.onFocusLost(dir);
					}
				}
				
			}
		}
		// The event still reaches the superclass, which performs the focus move the search found.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}
	
	/**
	 * Unlike lostFocus, this leaves mHasFocus unchanged.
	 */
	public void markChildFocus() {
		mTabLayout.markChildFocus();
	}

	/**
	 * Passes the clicked tab view on; its index tag identifies the position.
	 */
	@Override
	public void onClick(View view) {
		if (onClickListener != null) {
			onClickListener.onItemClick(view);
		}
	}
	
	public static interface TvOnClickListener{
		void onItemClick(View view);
	}

	/**
	 * While marked, it offers itself as the only focusable, so a focus search from outside lands
	 * on it. Its requestFocus then sends focus to the selected tab and clears the mark. Its direct
	 * parent must be a TvHListView.
	 */
	public static class TvLinearLayout extends LinearLayout {
		
		private TvFocusListener.OnFocusGainListener mListener;
		private boolean mMarkChildFocus = false;

		public TvLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			setClipChildren(false);
			setClipToPadding(false);
		}

		public TvLinearLayout(Context context) {
			this(context, null);
		}

		public void setOnFocusGainListener(TvFocusListener.OnFocusGainListener listener) {
			mListener = listener;
		}
		
		public void markChildFocus() {
			mMarkChildFocus = true;
		}
		
		@Override
		public void addFocusables(ArrayList<View> views, int direction,
				int focusableMode) {
			Log.d(TAG, "TvLinearLayout addFocusables mMarkChildFocus="
							+ mMarkChildFocus);
			if (mMarkChildFocus) {
				if (views == null) {
					return;
				}
				// Only the layout is offered; its tabs stay hidden from the search until the mark
				// is cleared.
				views.add(this);
			} else {
				super.addFocusables(views, direction, focusableMode);
			}
		}
		
		@Override
		public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
			Log.d(TAG, "TvLinearLayout requestFocus");
			if (mMarkChildFocus) {
				TvHListView tvList = (TvHListView) getParent();
				tvList.setFocus(true);
				int index = tvList.getSeletedTabIndex();
				Log.d(TAG, "requestFocus -!-!- index = " + index);
				View child = getChildAt(index);
				if (child != null) {
					child.requestFocus();
				}
				if (mListener != null) {
					mListener.onFocusGain(direction);
				}
				
				// The mark is cleared after one redirect, so later searches see the tabs again.
				mMarkChildFocus = false;
				return true;
			} else {
				return super.requestFocus(direction, previouslyFocusedRect);
			}
		}

	}

	/**
	 * 计算某个子孙view相对于本控件父布局的坐标
	 * @param descendant 要计算其坐标的view
	 * @return 坐标Rect
	 */
	protected Rect findOffsetDescendantRectToMyCoords(View descendant){
		// Walks up from descendant, adding each level's left/top minus its scroll, until it
		// reaches this view's parent; the size comes from measured width and height. For example,
		// a tab at left 300 in a layout at 0, inside this view at left 40 with scrollX 200, gives
		// 300 + 0 + (40 - 200) = 140.
		ViewGroup root = (ViewGroup) getParent();
		Rect rect = new Rect();
		if (descendant == root) {
			return rect;
		}

		ViewParent theParent = descendant.getParent();
		View theChild = descendant;
		while (theParent != null//
				&& theParent instanceof View //
				&& theParent != root) {
				//从内向外逐级累加偏移
			rect.offset(theChild.getLeft() - theChild.getScrollX(), //
					theChild.getTop() - theChild.getScrollY());
			theChild = (View) theParent;
			theParent = theChild.getParent();
		}
		if (theParent == root) {
			rect.offset(theChild.getLeft() - theChild.getScrollX() //
					, theChild.getTop() - theChild.getScrollY());
		}

		rect.right = rect.left + descendant.getMeasuredWidth();
		rect.bottom = rect.top + descendant.getMeasuredHeight();

		return rect;
	}
}
