/*
 * Tab adapter that reads each tab's title and drawable from a list of PayTabData.
 */
package tv.fun.flashcards.widgets;

import android.graphics.drawable.Drawable;

import java.util.List;

public class PayTabAdapter extends TvTabAdapter {
    /**
     * setData must run before getCount or any getter is used. The list is held by reference, not
     * copied.
     */
    List<PayTabData> mPayTabData;

    public void setData(List<PayTabData> data) {
        mPayTabData = data;
    }

    @Override
    public int getCount() {
        return mPayTabData.size();
    }

    @Override
    public String getTitle(int position) {
        return mPayTabData.get(position).getTitle();
    }

    @Override
    public Drawable getDrawable(int position) {
        return mPayTabData.get(position).getDrawable();
    }

    @Override
    public String getIcon(int position) {
        // Tabs get no icon string, only a title and a drawable.
        return null;
    }
}
