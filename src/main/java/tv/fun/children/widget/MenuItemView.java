/*
 * Binds one menu item into a row whose layout supplies the text and icon children.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.fun.flashcards.res.Resources2;

/**
 * 菜单项布局。
 */
public class MenuItemView extends LinearLayout {

    public MenuItemView(Context context) {
        super(context);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItem(MenuDialog.MenuItem item) {
        // The item is stored as the tag and its itemId is used as the view id; the text and icon
        // views are looked up by id, so they must already be in the layout.
        setTag(item);
        setId(item.itemId);
        ((TextView)findViewById(Resources2.IdRes.menu_text)).setText(item.label);
        ((ImageView)findViewById(Resources2.IdRes.menu_icon)).setImageResource(item.iconResId);
    }
}
