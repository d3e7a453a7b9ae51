/*
 * Resizes the left, top and right compound drawables of a TextView to pixel sizes taken from
 * layout attributes. It then installs them again so the text is laid out around the new sizes, and
 * passes the bottom drawable through untouched.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.fun.flashcards.res.Resources2;

public class CompoundTextView extends TextView {

    public CompoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedValue = context.obtainStyledAttributes(attrs, Resources2.StyleableRes.CompoundTextView);
        int leftWidth = typedValue.getDimensionPixelOffset(Resources2.StyleableRes.CompoundTextView_leftWidth, 0);
        int leftHeight = typedValue.getDimensionPixelOffset(Resources2.StyleableRes.CompoundTextView_leftHeight, 0);
        int topWidth = typedValue.getDimensionPixelOffset(Resources2.StyleableRes.CompoundTextView_topWidth, 0);
        int topHeight = typedValue.getDimensionPixelOffset(Resources2.StyleableRes.CompoundTextView_topHeight, 0);
        int rightWidth = typedValue.getDimensionPixelOffset(Resources2.StyleableRes.CompoundTextView_rightWidth, 0);
        int rightHeight = typedValue.getDimensionPixelOffset(Resources2.StyleableRes.CompoundTextView_rightHeight, 0);

        // Index 0 is left, 1 top, 2 right and 3 bottom, in the order TextView uses.
        Drawable[] drawables = getCompoundDrawables();

        // A side is resized only when it has a drawable and both its width and height are above
        // zero; with leftWidth 40 and no leftHeight, the default of 0 leaves the left drawable at
        // its own size.
        if (drawables[0] != null && (leftWidth > 0 && leftHeight > 0)) {
            drawables[0].setBounds(0, 0, leftWidth, leftHeight);
        }

        if (drawables[1] != null && (topWidth > 0 && topHeight > 0)) {
            drawables[1].setBounds(0, 0, topWidth, topHeight);
        }

        if (drawables[2] != null && (rightWidth > 0 && rightHeight > 0)) {
            drawables[2].setBounds(0, 0, rightWidth, rightHeight);
        }
        // Hands the new bounds on, so TextView's padding and placement use them.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

        typedValue.recycle();
    }
}
