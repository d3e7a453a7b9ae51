/*
 * Shows a dialog docked at the bottom centre of the window with one inflated row per menu item.
 * Call setItems before the dialog is first shown, because onCreate reads the list once to build
 * the rows and later calls to setItems don't rebuild them. Each row reports clicks and focus
 * changes back to the dialog. Clicks are passed on to the item click listener together with the
 * item taken from the clicked view's tag.
 */
package tv.fun.children.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.List;

import tv.fun.flashcards.common.R;

public class MenuDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {

    public static class MenuItem {
        public int itemId;
        public int iconResId;
        public CharSequence label;
    }

    public interface ItemClickListener {
        void onItemClick(DialogInterface dialog, MenuItem item, View view);
    }

    /**
     * Read only in onCreate, so a null list leaves the menu container empty.
     */
    private List<? extends MenuItem> items;

    private ItemClickListener clickListener;

    public void setItems(List<? extends MenuItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setContentView(R.layout.menu_view);

        if (items != null) {
            ViewGroup menuContainer = (ViewGroup) findViewById(R.id.menu_container);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            final int size = items.size();
            for (int i = 0; i < size; i++) {
                MenuItemView menuItem = (MenuItemView) layoutInflater.inflate(R.layout.menu_item_view, menuContainer, false);
                menuItem.setItem(items.get(i));
                menuItem.setOnClickListener(this);
                menuItem.setOnFocusChangeListener(this);
                menuContainer.addView(menuItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The clicked view's tag must hold a MenuItem, or the cast throws.
            clickListener.onItemClick(this, (MenuItem) v.getTag(), v);
        }
    }

    /**
     * Runs on both gaining and losing focus. Either way it finds the row's menu_icon, requests
     * focus on it and redraws it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ImageView menuIcon = (ImageView) v.findViewById(R.id.menu_icon);
        menuIcon.requestFocus();
        menuIcon.invalidate();
    }

    protected MenuDialog(Context context) {
        super(context);
    }

}
