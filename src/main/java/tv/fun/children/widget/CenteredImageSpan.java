/*
 * Draws an image span's drawable centred vertically on its text line. getSize makes the line's
 * font metrics as tall as the drawable, and draw then centres the drawable between the line's top
 * and bottom.
 */
package tv.fun.children.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan that centres its drawable vertically within the line.
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    /**
     * Returns the drawable's right bound as the span width, which equals its width when the bounds
     * start at 0. When fm is given, ascent and descent are set so their sum equals the drawable
     * height, split around the baseline using a quarter of the font height. Example: a 30 px
     * drawable with a 40 px font gives top 15-10=5 and bottom 15+10=25, so ascent is -25 and
     * descent is 5.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Example: a line from top 0 to bottom 50 and a drawable 30 tall gives transY (50-30)/2+0
        // = 10.
        int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
