/*
 * Draws and measures its span of text in a given typeface while keeping the paint's current bold
 * or italic style. apply requests that style from the new typeface and fakes any part the typeface
 * lacks. TvTabIndicator uses it for the icon characters it puts before tab titles.
 */
package tv.fun.flashcards.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 *
 * Sets the Typeface for the text associated with this span.
 * And provides a mechanism for the rendering and measurement code to obtain the typeface.
 *
 */
public class TvTypefaceSpan extends MetricAffectingSpan implements ParcelableSpan {
    private Typeface mTypeface;

    public TvTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public int getSpanTypeId()
    {
        return 13;
    }

    @Override
    public int getSpanTypeIdInternal()
    {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void writeToParcelInternal(Parcel dest, int flags)
    {
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        apply(ds, mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds, mTypeface);
    }

    /**
     * A null paint typeface counts as plain. For example, a bold paint whose new typeface has only
     * a normal style gives fake = BOLD & ~0 = BOLD, so bold is faked; a missing italic is faked by
     * a -0.25 skew.
     */
    private static void apply(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        Typeface styled = Typeface.create(tf, oldStyle);
        int fake = oldStyle & ~styled.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(styled);
    }
}
