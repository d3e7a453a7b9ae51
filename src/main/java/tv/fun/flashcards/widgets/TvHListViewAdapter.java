/*
 * Supplies the tab count and the per-position views, titles and icons that TvHListView reads.
 */
package tv.fun.flashcards.widgets;

import android.view.View;

public abstract class TvHListViewAdapter {
	public abstract View getView(int index);
	public abstract String getTitle(int index);
	public abstract String getIcon(int index);
	public abstract int getCount();
}
