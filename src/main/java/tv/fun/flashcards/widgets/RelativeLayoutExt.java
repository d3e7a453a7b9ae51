/*
 * Layout with a "sleep" mode. While the mode is on and a child holds focus, the whole layout is
 * covered with a mask color, and only the focused view is redrawn above the mask. Each such draw
 * also reports the focused child to an optional callback.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import tv.fun.flashcards.R;

public class RelativeLayoutExt extends RelativeLayout {
    private ViewSeepCallback mCallback = null;
    private Rect mRect = new Rect();
    boolean mSleepMode = false;
    private ColorDrawable mSleepBackground = 
	    new ColorDrawable(getResources().getColor(R.color.viewgroup_mask));
    
    public RelativeLayoutExt(Context context) {
        super(context);
    }

    public RelativeLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Turning the mode on does not invalidate, so the mask appears on the next normal redraw.
     * Turning it off invalidates so the mask is removed. Setting the same value again does
     * nothing.
     */
    public void setSleepMode(boolean sleepMode) {
        if (mSleepMode == sleepMode) {
            return;
        }
        mSleepMode = sleepMode;
        if (mSleepMode) {
            if (!hasFocus()) {
                return;
            }
            if (getFocusedChild() == null) {
                return;
            }
            
            mSleepBackground.setBounds(0, 0, getWidth(), getHeight());
        } else {
            invalidate();
        }
    }
    
    public void setCallback(ViewSeepCallback callback) {
        mCallback = callback;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mSleepMode) {
            return;
        }
        if (!hasFocus()) {
            return;
        }
        if (getFocusedChild() == null) {
            return;
        }
        
        // The bounds are reset on every draw so the mask follows any size change.
        mSleepBackground.setBounds(0, 0, getWidth(), getHeight());
        mSleepBackground.draw(canvas);
        
        View child = getFocusedChild();
        
        // If the direct child holds focus itself, it is redrawn whole. Otherwise the deeper
        // focused view is redrawn alone, after translating the canvas.
        if (child.isFocused()) {
            drawChild(canvas, child, 0);
        } else {
            View v = child.findFocus();
            if (v != null) {
                canvas.save();
                // The translation is the child's focused rect plus, for each ancestor of v below
                // this layout, its left/top minus its scroll.
                child.getFocusedRect(mRect);
                offsetDescendantParentRectToMyCoords(v, mRect);
                canvas.translate(mRect.left, mRect.top);
                drawChild(canvas, v, 0);
                canvas.restore();
            }
       }
        // The callback fires on every sleep-mode draw that reaches this point, not only once per
        // mode change.
        if (mCallback != null) {
            mCallback.onViewSleep(child);
        }
    }
    
    /**
     * 参考ViewGroup的OffsetDescendantRectToMyCoords
     * 计算某个子view的位置
     */
    private void offsetDescendantParentRectToMyCoords(View descendant, Rect rect) {
    	// Walks up from the descendant's parent and stops at this layout or at a parent that is
    	// not a View. The descendant's own position is not added; for example, a parent at (100,
    	// 40) with no scroll adds (100, 40).
    	if (descendant == this) return;
    	
        ViewParent parent = descendant.getParent();
        while (parent != null && parent instanceof View && parent != this) {
            final View p = (View) parent;
            rect.offset(p.getLeft() - p.getScrollX(), p.getTop() - p.getScrollY());
            parent = p.getParent();
        }
    }
    
    public interface ViewSeepCallback {
        /**
         * 当前的子view已经进入seep模式
         */
        void onViewSleep(View child);
    }
}
