package tv.fun.flashcards.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Focus frame drawn around a focused view. The drawable's own padding (a nine-patch's padding) is
 * how far the frame reaches outside the view's bounds.
 */
public class FocusDrawable {

    private Drawable mDrawable;
    private Rect mPadding = new Rect();

    public FocusDrawable(Resources res, int resId) {
        this(res.getDrawable(resId));
    }

    public FocusDrawable(Drawable drawable) {
        mDrawable = drawable;
        if (mDrawable != null) {
            mDrawable.getPadding(mPadding);
        }
    }

    public Rect getPadding() {
        return mPadding;
    }

    /**
     * Draws the frame on the view's canvas while the view has focus.
     */
    public void draw(Canvas canvas, View view) {
        if (mDrawable == null || !view.isFocused()) {
            return;
        }
        mDrawable.setBounds(-mPadding.left, -mPadding.top,
                view.getWidth() + mPadding.right, view.getHeight() + mPadding.bottom);
        mDrawable.draw(canvas);
    }
}
