/*
 * FrameLayout with a sleep mode that dims everything under a mask colour except the focused view.
 * After the children draw normally, dispatchDraw paints the mask over the whole layout and then
 * draws the focused child, or its focused descendant, a second time on top. setSleepMode only
 * switches the flag, so the mask shows on the next draw pass.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import tv.fun.flashcards.R;

public class FrameLayoutExt extends FrameLayout {

    public FrameLayoutExt(Context context) {
        super(context);

    }

    public FrameLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Rect mRect = new Rect();
    boolean mSleepMode = false;
    private ColorDrawable mSleepBackground = new ColorDrawable(getResources().getColor(R.color.viewgroup_mask));

    public void setSleepMode(boolean sleep) {
        if (mSleepMode == sleep) {
            return;
        }
        mSleepMode = sleep;
        if (mSleepMode) {
            if (hasFocus() && getFocusedChild() != null) {
                mSleepBackground.setBounds(0, 0, getWidth(), getHeight());
            }
        } else {
            // Turning sleep off needs a redraw to remove the mask; turning it on waits for the
            // next draw.
            invalidate();
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSleepMode && hasFocus() && getFocusedChild() != null) {
            mSleepBackground.setBounds(0, 0, getWidth(), getHeight());
            mSleepBackground.draw(canvas);
            View parent = getFocusedChild();
            // If the direct child itself holds focus it is drawn again whole; otherwise only the
            // focused descendant is redrawn.
            if (parent.isFocused()) {
                drawChild(canvas, parent, 0);
            } else {
                View child = parent.findFocus();
                if (child != null) {
                    canvas.save();
                    parent.getFocusedRect(mRect);
                    // Shifts the rect by each ancestor between the descendant and this layout, so
                    // the canvas translation places the descendant where it appears on screen.
                    offsetDescendantParentRectToMyCoords(child, mRect);
                    canvas.translate(mRect.left, mRect.top);
                    drawChild(canvas, child, 0);
                    canvas.restore();
                }
            }
            
        }
    }

    /**
     * Walks up from the descendant's parent, adding each ancestor's left minus scrollX and top
     * minus scrollY; for example, an ancestor at left 100 scrolled by 20 adds 80. The walk stops
     * at this layout or at a parent that is not a View.
     */
    private void offsetDescendantParentRectToMyCoords(View descendant, Rect rect) {
        if (descendant == this) {
            return;
        }
        ViewParent theParent = descendant.getParent();
        while (theParent != null && theParent instanceof View && theParent != this) {
            final View p = (View) theParent;
            rect.offset(p.getLeft() - p.getScrollX(), p.getTop() - p.getScrollY());

            theParent = p.getParent();
        }
    }
}
