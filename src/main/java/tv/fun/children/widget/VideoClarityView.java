/*
 * Reads a string array named by the contents attribute of the ScrollLinearLayout styleable and, in
 * bindItems, puts each name on the child TextView at the same position. Vertical focus is pinned
 * at both ends and right focus on every item, and each item's focus changes go to the given
 * listener, which VideoClarityContainer uses to switch option groups.
 */
package tv.fun.children.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fun.children.util.ArrayUtils;
import tv.fun.flashcards.res.Resources2.StyleableRes;

/**
 * 视频画质选择View（操作选项组）
 *
 */
public class VideoClarityView extends LinearLayout
{
    /**
     * Stays null when the attribute gives no resource id.
     */
    protected String[] clarityNames;

    public VideoClarityView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public VideoClarityView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        TypedArray arr = context.obtainStyledAttributes(attrs, StyleableRes.ScrollLinearLayout);
        int resId = arr.getResourceId(StyleableRes.ScrollLinearLayout_contents, 0);
        if (resId > 0)
        {
            clarityNames = getResources().getStringArray(resId);
        }
        arr.recycle();
    }

    public final void bindItems(View.OnFocusChangeListener focusListener)
    {
        int clarityCount = ArrayUtils.lengthOf(clarityNames);
        for (int index = 0; index < clarityCount; index ++)
        {
            // Expects at least as many child TextViews as names, in matching order.
            TextView itemView = (TextView)getChildAt(index);
            itemView.setText(clarityNames[index]);

            int resId = itemView.getId();
            if (index == 0)
            {
                // Up on the first item and down on the last point back to the item itself, so
                // vertical focus cannot leave the column. With one item, both up and down are pinned.
                itemView.setNextFocusUpId(resId);
            }
            if (index == clarityCount - 1)
            {
                itemView.setNextFocusDownId(resId);
            }
            // Right points to the item itself, so focus cannot move sideways out of the column.
            itemView.setNextFocusRightId(resId);

            itemView.setOnFocusChangeListener(focusListener);
        }
    }
}
