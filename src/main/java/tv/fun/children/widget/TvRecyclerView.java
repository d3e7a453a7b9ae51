/*
 * RecyclerView for D-pad use that moves focus itself and smooth-scrolls so the newly focused item
 * sits in the middle. dispatchKeyEvent finds the next item with FocusFinder, focuses it and
 * scrolls by the gap between its center and the view's center. requestChildRectangleOnScreen only
 * reports, without scrolling, so the framework does not scroll children into view on its own. The
 * focused child is drawn last so it overlaps its neighbours, and the up and down edge checks need
 * a LinearLayoutManager.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 方向键移动焦点时将焦点项滚动到中间位置的RecyclerView
 */

public class TvRecyclerView extends RecyclerView {

    /**
     * Pixels trimmed from the top and bottom of the area used for the vertical center; both ends
     * lose the same amount, so the center stays the middle of the padded height.
     */
    private final int focusOffset = 80;

    /**
     * Index of the focused child among the visible children, refreshed on each drawing-order
     * query.
     */
    private int focusedPosition;

    /**
     * Whether a left or right press with no next item is reported as handled, which keeps focus
     * here; true unless changed.
     */
    private boolean holdFocusOnSearchFail;

    public TvRecyclerView(Context context) {
        this(context, null);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holdFocusOnSearchFail = true;
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attributeSet, int defStyle) {
       setupDefaults();
    }

    private void setupDefaults() {
        // Children take focus first, and this view takes it only when none of them will.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setHasFixedSize(true);
        setWillNotDraw(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Needed for getChildDrawingOrder to be consulted.
        setChildrenDrawingOrderEnabled(true);
        setClipChildren(false);
        setClipToPadding(false);

        setClickable(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setItemAnimator(null);
    }

    public void setHoldFocusWhenLRSearchFocusFailed(boolean holdFocusWhenLRSearchFocusFailed) {
        this.holdFocusOnSearchFail = holdFocusWhenLRSearchFocusFailed;
    }

    private int getFreeWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getFreeHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

    }

    @Override
    public boolean hasFocus() {
        return super.hasFocus();
    }

    @Override
    public boolean isInTouchMode() {
        // On API level 19 only, the view reports touch mode whenever it holds no focus.
        if (Build.VERSION.SDK_INT == 19) {
            return !hasFocus() || super.isInTouchMode();
        }
        return super.isInTouchMode();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);

    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        // Offsets are computed, but nothing scrolls: if the child lies outside the padded area the
        // view is only invalidated and true is returned. For example, height 500 with the child at
        // top 480 and height 40 gives offBottom 20 and dy 20.
        final int parentLeft = getPaddingLeft();
        final int parentRight = getWidth() - getPaddingRight();
        final int parentTop = getPaddingTop();
        final int parentBottom = getHeight() - getPaddingBottom();
        final int left = child.getLeft() + rect.left;
        final int top = child.getTop() + rect.top;
        final int right = left + rect.width();
        final int bottom = top + rect.height();
        final int offLeft = left - parentLeft;
        final int offRight = right - parentRight;
        final int offTop = top - parentTop;
        final int offBottom = bottom - parentBottom;
        // Negative values mean the child sticks out at the top or left, positive values at the
        // bottom or right; zero means that side fits.
        final int dtop = Math.min(0, offTop);
        final int dbottom = Math.max(0, offBottom);
        final int dleft = Math.min(0, offLeft);
        final int dright = Math.max(0, offRight);
        int dx = 0;
        int dy = 0;

        final boolean canScrollHorizontal = getLayoutManager().canScrollHorizontally();
        final boolean canScrollVertical = getLayoutManager().canScrollVertically();
        if (canScrollHorizontal) {
            if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                dx = dright != 0 ? dright : Math.max(dleft, offRight);
            } else {
                dx = dleft != 0 ? dleft : Math.min(offLeft, dright);
            }
        }
        if (canScrollVertical) {
            if (dtop != 0) {
                dy = dtop;
            } else if (dbottom != 0) {
                dy = Math.min(offTop, dbottom);
            }
        }
        if (dx == 0 && dy == 0) {
            return false;
        }
        postInvalidate();
        return true;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Swaps the focused child with the last drawing slot so it is drawn on top: with 5
        // children and focus at index 2, slot 2 draws child 4 and slot 4 draws child 2, and the
        // other slots keep their order.
        final View focusedView = getFocusedChild();
        if (focusedView != null) {
            focusedPosition = getChildAdapterPosition(focusedView) - getFirstVisiblePosition();
            // A focused child before the first visible position leaves the order unchanged.
            if (focusedPosition < 0) {
                return i;
            } else if (i == childCount - 1) {
                // A position past the last slot is clamped to it, so the last slot draws itself.
                if (focusedPosition > i) {
                    focusedPosition = i;
                }
                return focusedPosition;
            } else if (i == focusedPosition) {
                return childCount - 1;
            }
        }

        return i;
    }



    /**
     * Adapter position of the first laid-out child, or 0 when there are no children.
     */
    public int getFirstVisiblePosition() {
        if (getChildCount() == 0) {
            return 0;
        }
        return getChildAdapterPosition(getChildAt(0));
    }

    public int getLastVisiblePosition() {
        if (getChildCount() == 0) {
            return 0;
        }

        return getChildAdapterPosition(getChildAt(getChildCount() - 1));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = super.dispatchKeyEvent(event);

        final int fl = getPaddingLeft();
        final int fw = getWidth() - getPaddingRight();
        final int ft = getPaddingTop() + focusOffset;
        // For example, height 1080, no padding: ft=80, fh=920, fs=540. For width 1920, wfs=960.
        final int fh = getHeight() - getPaddingBottom() - focusOffset - ft;
        final int fs = ft + (fh) / 2;
        final int wfs = fl + (fw - fl) / 2;

        // Checks run after the normal dispatch, so the key has already gone through the default
        // handling.
        View curFocusedView = getFocusedChild();
        if (null == curFocusedView) {
            return result;
        }

        // While a child holds focus, every key release is reported as handled.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                View upView = FocusFinder.getInstance().findNextFocus(this, curFocusedView, View.FOCUS_UP);
                Log.i("TvRecyclerView", "upView is null:" + (null == upView));
                if (null != upView) {
                    upView.requestFocus();
                    // Scrolls by the item's center minus fs to bring it to the middle: top 100 and
                    // height 200 give center 200, and with fs 540 the scroll is -340.
                    int off = upView.getTop() + upView.getHeight() / 2;
                    smoothScrollBy(0, -(fs - off));
                    return true;
                } else {
                    Log.i("TvRecyclerView", "tab cache view");
                    // With no item above, the key is consumed unless the first item is fully
                    // visible, in which case it is reported as not handled.
                    return !isFirstItemVisible(this);
                }
            }

            case KeyEvent.KEYCODE_DPAD_DOWN: {

                // At the end of the list the key only scrolls to the last visible position and
                // returns the normal dispatch result.
                if (isLastItemVisible(this)) {
                    smoothScrollToPosition(getLastVisiblePosition());
                    return result;
                }

                View downView = FocusFinder.getInstance().findNextFocus(this, curFocusedView, View.FOCUS_DOWN);
                Log.i("TvRecyclerView", " downView is null:" + (null == downView));
                if (null != downView) {
                    downView.requestFocus();
                    int off = downView.getTop() + downView.getHeight() / 2;
                    smoothScrollBy(0, off - fs);
                    return true;
                } else {
                    // No item below, so the key is consumed and focus stays in the list.
                    return true;
                }
            }

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                View leftView = FocusFinder.getInstance().findNextFocus(this, curFocusedView, View.FOCUS_LEFT);
                Log.i("TvRecyclerView", "leftView is null:" + (null == leftView));
                if(null != leftView) {
                    leftView.requestFocus();
                    smoothScrollBy(leftView.getLeft() + leftView.getWidth() / 2 - wfs, 0);
                    return true;
                }else{
                    return holdFocusOnSearchFail;
                }
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                View rightView = FocusFinder.getInstance().findNextFocus(this, curFocusedView, View.FOCUS_RIGHT);
                if (null != rightView) {
                    rightView.requestFocus();
                    smoothScrollBy(rightView.getLeft() + rightView.getWidth() / 2 - wfs, 0);
                    return true;
                }else{
                    return holdFocusOnSearchFail;
                }
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        if(getLayoutManager() != null) {
            super.onDetachedFromWindow();
        }
    }

    @Override
    public int getBaseline() {
        // -1 means no baseline, so baseline alignment in a parent does not apply to this view.
        return -1;
    }

    private boolean isLastItemVisible(RecyclerView recyclerView) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
        int visibleItemCount = manager.getChildCount();
        int totalItemCount = manager.getItemCount();

        // False for an empty list; otherwise true when the last visible item is the last adapter
        // item, for example item 19 of 20.
        return visibleItemCount <= 0 ? false : lastVisibleItemPosition == (totalItemCount - 1);
    }

    private boolean isFirstItemVisible(RecyclerView recyclerView) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int firstItemVisiblePosition = manager.findFirstCompletelyVisibleItemPosition();
        if (firstItemVisiblePosition != 0) {
            return false;
        }

        return true;
    }
}
