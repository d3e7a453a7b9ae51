/*
 * TextView whose solid color, which the View framework uses when drawing fading edges, comes from
 * an optional cacheColor color-state-list attribute.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

import tv.fun.flashcards.res.Resources2;

/**
 * 扩展的TextView,支持cacheColor属性。
 */

public class TextViewEx extends TextView {

    private ColorStateList cacheColor;

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Resources2.StyleableRes.TextViewEx);
        cacheColor = typedArray.getColorStateList(Resources2.StyleableRes.TextViewEx_cacheColor);
        typedArray.recycle();
    }

    @Override
    @ViewDebug.ExportedProperty(category = "drawing")
    public int getSolidColor() {
        // The color follows the current drawable state, such as pressed or focused; without the
        // attribute, 0 keeps the default of no solid color.
        if (cacheColor != null) {
            return cacheColor.getColorForState(getDrawableState(), 0);
        }

        return 0;
    }
}
