package tv.fun.flashcards.widgets;

import android.graphics.drawable.Drawable;

/**
 * Supplies the tabs of a TvTabIndicator: a title, an optional icon-font text and an optional
 * drawable for each position.
 */
public abstract class TvTabAdapter {
    public abstract int getCount();
    public abstract String getTitle(int position);
    public abstract String getIcon(int position);
    public abstract Drawable getDrawable(int position);
}
