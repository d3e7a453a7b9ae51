/*
 * Holds one pay tab's title and logo through plain accessors with no checks, so either value stays
 * null until it is set.
 */
package tv.fun.flashcards.widgets;

import android.graphics.drawable.Drawable;

/**
 * One pay gateway tab: its title and its logo.
 */
public class PayTabData {
    private String title;
    private Drawable drawable;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
