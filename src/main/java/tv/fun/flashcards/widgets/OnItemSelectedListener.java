/*
 * Callback reporting the selected view with its position and id.
 */
package tv.fun.flashcards.widgets;

import android.view.View;

/**
 * Item 选择接口
 */
public interface OnItemSelectedListener
{
    public void onItemSelected(View view, int position, int id);
}
