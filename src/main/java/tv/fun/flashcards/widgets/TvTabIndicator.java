/*
 * Shows a horizontally scrolling row of focusable tabs for D-pad navigation, built from a
 * TvTabAdapter or from a ViewPager's adapter. notifyDataSetChanged inflates one tab per adapter
 * position into the inner TvLinearLayout. setCurrentItem then marks one tab selected and posts a
 * smooth scroll that centres it. When focus lands on a tab, onFocusChange makes that tab the
 * selection, either directly or through the ViewPager, whose onPageSelected callback calls
 * setCurrentItem. dispatchKeyEvent moves left and right between tabs itself and reports the row's
 * edges to the boundary listener. When focus leaves the row, lostFocus marks the layout so the
 * next focus request into it goes to the selected tab; the class keeps its own focus flag, which
 * hasFocus returns.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fun.flashcards.AttrIds;
import tv.fun.flashcards.R;
import tv.fun.flashcards.util.IconFontLoader;

public class TvTabIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnFocusChangeListener {

    private static final String TAG = "TvTabIndicator";

    /**
     * -1 means nothing selected yet; notifyDataSetChanged clamps it to a real tab index once tabs
     * exist.
     */
    private int mSelectedTabIndex = -1;

    private OnItemSelectedListener mOnItemSelectedListener;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private TvFocusListener.OnTriggerBoundaryListener mOnTriggerBoundaryListener;
    private TvFocusListener.OnFocusLostListener mOnFocusLostListener;

    private ViewPager mViewPager;
    private TvTabAdapter mAdapter;

    private TvLinearLayout mTabLayout;

    private Drawable mFocusDrawable;

    private LayoutInflater mInflater;
    /**
     * Pending centring scroll, kept so a newer animateToTab can cancel one that has not yet run.
     */
    private Runnable mTabSelector;

    /**
     * Own focus flag that replaces the framework's answer in hasFocus. gainFocus, setFocus and
     * TvLinearLayout.requestFocus set it, and lostFocus clears it. While it is true,
     * setCurrentItem also moves real focus to the newly selected tab.
     */
    private boolean mHasFocus;

    private int mTextSize;
    private int mLeftPadding;
    private  int mTopPadding;
    private int mIconTopPadding;
    private int mRightPadding;
    private int mBottomPadding;
    private int mInnerMargin;
    private int mMarginRightIcon;
    /**
     * Position that reset returns to; set by setAdapter (only when in range), setViewPager and
     * setInitialPosition.
     */
    private int mInitialPosition;

    public TvTabIndicator(Context context) {
        this(context, null);
    }

    public TvTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);

        // Without attributes every dimension stays 0. A zero text size leaves the layout's own
        // size, since addTab applies mTextSize only when it is above 0.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.Indicator);
            mTextSize = ta.getDimensionPixelSize(9, 0);
            mLeftPadding = ta.getDimensionPixelSize(3, 0);
            mTopPadding = ta.getDimensionPixelSize(7, 0);
            mIconTopPadding = ta.getDimensionPixelSize(2, 0);
            mRightPadding = ta.getDimensionPixelSize(6, 0);
            mBottomPadding = ta.getDimensionPixelSize(1, 0);
            mInnerMargin = ta.getDimensionPixelSize(4, 0);
            mMarginRightIcon = ta.getDimensionPixelSize(5, 0);
            ta.recycle();
        }

        Log.d(TAG, "TvTabIndicator " + "mLeftPadding:"+mLeftPadding+",mTopPadding:"+mTopPadding+",mRightPadding:"+mRightPadding+",mBottomPadding:" + mBottomPadding);

        setHorizontalScrollBarEnabled(false);
        setClipChildren(false);
        // set fading edge to help scroll
        setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.dimen_100px));
        setHorizontalFadingEdgeEnabled(true);

        // The highlight's padding is put on mTabLayout below, so the highlight drawn around a tab
        // at either edge of the row has room and is not clipped.
        FocusDrawable focusDrawable = new FocusDrawable(context.getResources(), R.drawable.indicator_focus);
        Rect rect = focusDrawable.getPadding();

        mTabLayout = new TvLinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Runs when focus re-enters a marked row through TvLinearLayout.requestFocus.
        // setOnFocusGainListener replaces this listener, and gainFocus is then no longer called
        // from here.
        mTabLayout.setOnFocusGainListener(new TvFocusListener.OnFocusGainListener() {
            @Override
            public void onFocusGain(int direction) {
                gainFocus();
            }
        });
        // padding to avoid clip child highlight
        mTabLayout.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setAdapter(TvTabAdapter adapter) {
        setAdapter(adapter, 0);
    }

    /**
     * Null or empty adapters are ignored and the old tabs stay. An out-of-range initPosition keeps
     * the previous selection, which notifyDataSetChanged then clamps; for example, a leftover 4 on
     * a 3-tab adapter becomes 2.
     */
    public void setAdapter(TvTabAdapter adapter, int initPosition) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }

        if (initPosition >= 0 && initPosition < adapter.getCount()) {
            mSelectedTabIndex = initPosition;
            mInitialPosition = initPosition;
        }
        this.mAdapter = adapter;
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, 0);
    }

    /**
     * Wraps the pager's adapter in a TvTabAdapter that supplies page titles only, with no icon
     * text or drawable. The pager's listener is null while setCurrentItem runs, so that initial
     * page change fires no onPageSelected here; notifyDataSetChanged applies the selection
     * instead. This replaces the pager's single listener, so outside code gets page events through
     * setOnPageChangeListener. initPosition is not range-checked on this path.
     */
    public void setViewPager(ViewPager viewPager, int initPosition) {
        if (viewPager == null) {
            return;
        }
        viewPager.setOnPageChangeListener(null);
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = viewPager;
        mAdapter = new TvTabAdapter() {

            @Override
            public String getTitle(int position) {
                CharSequence chars = adapter.getPageTitle(position);
                return chars != null ? chars.toString() : null;
            }

            @Override
            public String getIcon(int position) {
                return null;
            }

            @Override
            public Drawable getDrawable(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }
        };
        mInitialPosition = initPosition;
        mSelectedTabIndex = initPosition;
        mViewPager.setCurrentItem(initPosition);
        viewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setFocusDrawable(Drawable focusDrawable) {
        this.mFocusDrawable = focusDrawable;
    }

    public int getSeletedTabIndex() {
        return mSelectedTabIndex;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setOnTriggerBoundaryListener(TvFocusListener.OnTriggerBoundaryListener listener) {
        mOnTriggerBoundaryListener = listener;
    }

    public void setOnFocusLostListener(TvFocusListener.OnFocusLostListener listener) {
        mOnFocusLostListener = listener;
    }

    public void setOnFocusGainListener(TvFocusListener.OnFocusGainListener listener) {
        mTabLayout.setOnFocusGainListener(listener);
    }

    /**
     * Rebuilds every tab from mAdapter, so an adapter must already be set, and per-tab state such
     * as icon visibility starts over. Null titles become empty strings. The selection is then
     * clamped: 7 with 4 tabs becomes 3, and -1 becomes 0.
     */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            String title = mAdapter.getTitle(i);
            if (title == null) {
                title = "";
            }
            addTab(i, title, mAdapter.getIcon(i), mAdapter.getDrawable(i));
        }

        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        } else if (mSelectedTabIndex < 0) {
            mSelectedTabIndex = 0;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    /**
     * Returns true when the selection differed from mInitialPosition. Without a pager it selects
     * directly and tells the listener, passing a null view. With a pager it only changes the page;
     * the tabs follow through onPageSelected, and the item-selected listener is not called on that
     * path.
     */
    public boolean reset(){
        if(mSelectedTabIndex != mInitialPosition){
            if(mViewPager == null){
                int oldIndex = mSelectedTabIndex;
                setCurrentItem(mInitialPosition);
                if(mOnItemSelectedListener != null){
                    mOnItemSelectedListener.onItemSelected(null, oldIndex, mInitialPosition);
                }
            }else{
                mViewPager.setCurrentItem(mInitialPosition);
            }
            return true;
        }
        return false;
    }

    /**
     * The index is stored even when out of range; no child is then selected and no scroll happens.
     * Focus is moved only while the own flag is set, so page changes made while focus is elsewhere
     * do not pull focus into the row.
     */
    public void setCurrentItem(int idx) {
        Log.d(TAG, "setCurrentItem idx=" + idx);
        mSelectedTabIndex = idx;
        int childCount = mTabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mTabLayout.getChildAt(i);
            boolean selected = (i == idx);
            childView.setSelected(selected);
            if (selected) {
                if (mHasFocus) {
                    childView.requestFocus();
                }
                animateToTab(mSelectedTabIndex);
            }
        }
    }

    /**
     * Posted so the tab's position and width are read after layout. For example, tab left 600, tab
     * width 200 and indicator width 1000 give 600 - 400 = 200, which centres the tab.
     * HorizontalScrollView clamps the target to its scroll range.
     */
    private void animateToTab(int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }

    /**
     * The inner TabLayout is the focusable view; it carries the index and has-drawable tags that
     * onFocusChange reads. Non-empty iconText is prefixed to the title and drawn in the icon
     * typeface. A drawable shows the image view with the icon top margin and switches the title's
     * right padding to mMarginRightIcon. The first tab's image view starts hidden.
     */
    private void addTab(int idx, String text, String iconText, Drawable icon) {
        View view = mInflater.inflate(R.layout.tv_tab_view_layout, mTabLayout, false);
        TabLayout tabView = (TabLayout)view.findViewById(R.id.tab_layout);
        TextView textView = (TextView) view.findViewById(R.id.tab_title);
        textView.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
        ImageView iconView = (ImageView) view.findViewById(R.id.tab_icon);

        // The right margin of mInnerMargin is what spaces neighbouring tabs.
        ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams)tabView.getLayoutParams();
        titleParams.setMargins(0, 0, mInnerMargin,0);
        tabView.setLayoutParams(titleParams);
        if (mFocusDrawable != null) {
            tabView.setFocusDrawable(mFocusDrawable);
        }
        if (mTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        tabView.setOnFocusChangeListener(this);
        tabView.setTag(R.integer.tv_tab_index, idx);
        if (TextUtils.isEmpty(iconText)) {
            textView.setText(text);
        } else {
            SpannableString spannableString = new SpannableString(iconText + text);
            // INCLUSIVE_EXCLUSIVE from 0 to iconText.length() covers only the prefix; with icon
            // text "ab" and title "Home", only indices 0 and 1 get the icon typeface.
            spannableString.setSpan(new TvTypefaceSpan(IconFontLoader.getIconTypeface(getContext())),
                    0, iconText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }

        if(icon != null){
            iconView.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)iconView.getLayoutParams();
            params.setMargins(0, mIconTopPadding, 0, 0);
            iconView.setLayoutParams(params);
            iconView.setImageDrawable(icon);
            tabView.setTag(R.integer.tv_tab_icon, true);
            // 有图片时，增加右边padding
            textView.setPadding(mLeftPadding, mTopPadding, mMarginRightIcon, mBottomPadding);
        }else{
            tabView.setTag(R.integer.tv_tab_icon, false);
        }

        if(idx == 0){
            iconView.setVisibility(View.GONE);
        }
        mTabLayout.addView(view);

    }

    /**
     * getChildAt returns null for an out-of-range index, so this does too.
     */
    public TabLayout getTabLayout(int idx) {
        View child = mTabLayout.getChildAt(idx);
        if (child != null) {
            return (TabLayout)child.findViewById(R.id.tab_layout);
        }
        return null;
    }

    /**
     * Called for each tab's TabLayout, registered in addTab; unboxing a missing tag here would
     * throw. Gaining focus on a different tab selects it, directly without a pager or through
     * onPageSelected with one. The listener then gets the old and new index. Tabs tagged as having
     * a drawable hide their image while focused and show it again when focus leaves.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int idx = (int)v.getTag(R.integer.tv_tab_index);
        boolean showIcon = (boolean)v.getTag(R.integer.tv_tab_icon);
        Log.d(TAG, "onFocusChange index="+idx+",showIcon:"+showIcon+", hasFocus=" + hasFocus);
        if (hasFocus) {
            int tempSelectedTabIndex = mSelectedTabIndex;
            int newSelectedIndex = (int)v.getTag(R.integer.tv_tab_index);
            if (newSelectedIndex != tempSelectedTabIndex) {
                if (mViewPager == null) {
                    setCurrentItem(newSelectedIndex);
                } else {
                    mViewPager.setCurrentItem(newSelectedIndex);
                }

                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(v, tempSelectedTabIndex, newSelectedIndex);
                }
            }
            if(!showIcon){
                return;
            }
            ImageView iconView = (ImageView) (v.findViewById(R.id.tab_icon));
            if(iconView != null){
                iconView.setVisibility(View.GONE);
            }
        }else{
            if(!showIcon){
                return;
            }
            ImageView iconView = (ImageView) (v.findViewById(R.id.tab_icon));
            if(iconView != null){
                iconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the own flag and moves real focus to the selected tab; focus does not move if that
     * index has no child.
     */
    public void gainFocus() {
        Log.d(TAG, "gainFocus mSelectedTabIndex=" + mSelectedTabIndex);
        mHasFocus = true;
        View selectTab = mTabLayout.getChildAt(mSelectedTabIndex);
        if (selectTab != null) {
            selectTab.requestFocus();
        }
    }

    /**
     * After this, focus search sees mTabLayout as one focusable, and a focus request on it is
     * redirected to the selected tab.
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
     * Only key-down events are examined; other keys leave direction at 0 and go to normal
     * dispatch. Left and right are decided by the selection index, not by focus search. Moving
     * onto the neighbouring tab consumes the key, and onFocusChange then selects it. At either end
     * the boundary listener decides. Without a listener the key is swallowed; a listener returning
     * false lets handling continue below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "dispatchKeyEvent keycode=" + event.getKeyCode());
            int direction = 0;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = View.FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = View.FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = View.FOCUS_RIGHT;
                    break;
            }

            if (direction == View.FOCUS_LEFT) { // left
                if (mSelectedTabIndex <= 0) {
                    if (mOnTriggerBoundaryListener != null) {
                        if (mOnTriggerBoundaryListener.onTriggerBoundary(direction)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    TabLayout tabLayout = getTabLayout(mSelectedTabIndex - 1);
                    if (tabLayout != null) {
                        tabLayout.requestFocus();
                        return true;
                    }
                }
            } else if (direction == View.FOCUS_RIGHT) { // right
                if (mSelectedTabIndex >= mTabLayout.getChildCount() - 1) {
                    if (mOnTriggerBoundaryListener != null) {
                        if (mOnTriggerBoundaryListener.onTriggerBoundary(direction)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else {
                    TabLayout tabLayout = getTabLayout(mSelectedTabIndex + 1);
                    if (tabLayout != null) {
                        tabLayout.requestFocus();
                        return true;
                    }
                }
            }

            // Up and down, and left or right keys not consumed above, use a framework focus
            // search; all four FOCUS_ constants are positive. No target is treated as a boundary,
            // with the same rule as above. A target that is not a TextView carrying a tab-index
            // tag counts as leaving the row, so the flag is cleared and the lost-focus listener
            // told before super moves focus.
            View child = findFocus();
            Log.d(TAG, "dispatchKeyEvent findFocus:" + child);
            if (direction > 0 && child != null) {
                View newFocus = child.focusSearch(direction);
                Log.d(TAG, "dispatchKeyEvent focusSearch=" + newFocus);
                if (newFocus == null) {
                    if (mOnTriggerBoundaryListener != null) {
                        if (mOnTriggerBoundaryListener.onTriggerBoundary(direction)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } else if (newFocus != null && !(newFocus instanceof TextView && newFocus.getTag(R.integer.tv_tab_index) != null)) {
                    lostFocus();
                    if (mOnFocusLostListener != null) {
                        mOnFocusLostListener.onFocusLost(direction);
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Syncs the tabs first; pager-driven selection from onFocusChange and reset reaches the tabs
     * through this call.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    public void markChildFocus() {
        mTabLayout.markChildFocus();
    }

    /**
     * Changes only the position reset returns to; the current selection is untouched.
     */
    public void setInitialPosition(int initPosition) {
        mInitialPosition = initPosition;
    }

    /**
     * Tab row that, once marked, offers only itself to focus search, so focus arriving from
     * outside lands on the row. requestFocus then hands focus to the selected tab, sets the
     * parent's flag, calls the gain listener and clears the mark, so each mark works once. The
     * cast in requestFocus requires its parent to be a TvTabIndicator.
     */
    public static class TvLinearLayout extends LinearLayout {

        private TvFocusListener.OnFocusGainListener mListener;

        private boolean mMarkChildFocus = false;

        public TvLinearLayout(Context context) {
            this(context, null);
        }

        public TvLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Children may draw into the padding the indicator reserves for the focus highlight.
            setClipChildren(false);
            setClipToPadding(false);
        }

        public void setOnFocusGainListener(TvFocusListener.OnFocusGainListener listener) {
            mListener = listener;
        }

        public void markChildFocus() {
            mMarkChildFocus = true;
        }

        @Override
        public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
            Log.d(TAG, "TvLinearLayout addFocusables mMarkChildFocus=" + mMarkChildFocus);
            // While marked, child tabs are hidden from focus search; a null list is ignored.
            if (mMarkChildFocus) {
                if (views == null) {
                    return;
                }
                views.add(this);
            } else {
                super.addFocusables(views, direction, focusableMode);
            }
        }

        @Override
        public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            Log.d(TAG, "TvLinearLayout requestFocus");
            if (mMarkChildFocus) {
                TvTabIndicator tabIndicator = (TvTabIndicator)getParent();
                tabIndicator.setFocus(true);
                View child = getChildAt(tabIndicator.getSeletedTabIndex());
                if (child != null) {
                    child.requestFocus();
                }
                if (mListener != null) {
                    mListener.onFocusGain(direction);
                }
                mMarkChildFocus = false;
                return true;
            }
            return super.requestFocus(direction, previouslyFocusedRect);
        }
    }

    /**
     * view is null when reset selects without a pager; positions are tab indices.
     */
    public interface OnItemSelectedListener {

        public void onItemSelected(View view, int oldPosition, int newPosition);

    }
}
