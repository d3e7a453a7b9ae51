/*
 * A LinearLayout that paints a FocusDrawable on top of its normal drawing, so the indicator sits
 * above the background and children. The indicator comes from the Indicator style attribute, from
 * a built-in fallback resource, or from setFocusDrawable.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.fun.flashcards.AttrIds;
import tv.fun.flashcards.R;

public class TabLayout extends LinearLayout {

    private FocusDrawable mFocus;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout is will-not-draw by default, and then its draw() is bypassed, so the
        // indicator would never be painted.
        setWillNotDraw(false);

        // Only the XML constructor path sets a default. A layout created in code has no indicator
        // until setFocusDrawable gets a non-null drawable, and draw skips it until then.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.Indicator);
            Drawable f = ta.getDrawable(0);
            if (f != null) {
                mFocus = new FocusDrawable(f);
            }
            if (mFocus == null) {
                mFocus = new FocusDrawable(context.getResources(), R.drawable.indicator_focus);
            }

            ta.recycle();
        }

        setFocusable(true);
    }

    public void setFocusDrawable(Drawable focus) {
        if (focus != null) {
            mFocus = new FocusDrawable(focus);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // draw focus above background.
        if (mFocus != null) {
            mFocus.draw(canvas, this);
        }
    }

}
