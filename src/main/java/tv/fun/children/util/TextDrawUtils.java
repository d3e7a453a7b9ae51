/*
 * Draws text inside a box at a position chosen by Gravity flags. computeAlign turns the gravity
 * into an anchor x written to rect.left, a baseline y written to rect.top, and the matching
 * Paint.Align. drawAlignedText switches the paint to that alignment for one draw, then restores
 * the caller's alignment and returns the baseline.
 */
package tv.fun.children.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;

public final class TextDrawUtils {

    private static Paint.Align computeAlign(Paint paint, RectF rect, float l, float t, float r, float b, int gravity) {
        Paint.FontMetrics fm = new Paint.FontMetrics();
        paint.getFontMetrics(fm);

        final Paint.Align align;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // With CENTER alignment the anchor is the box midpoint, so the text extends
                // equally to both sides of it.
                rect.left = (l + r) * 0.5f;
                align = Paint.Align.CENTER;
                break;

            case Gravity.RIGHT:
                rect.left = r;
                align = Paint.Align.RIGHT;
                break;

            default: // left
                rect.left = l;
                align = Paint.Align.LEFT;
                break;
        }

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Ascent is negative, so with t=0, b=100, ascent=-30 and bottom=8 the baseline is
                // (100-8+30)/2 = 61 and the text spans 31 to 69, centred on 50.
                rect.top = (t + b - fm.bottom - fm.ascent) * 0.5f;
                break;

            case Gravity.BOTTOM:
                // The baseline is raised by the descent so descenders end on the bottom edge.
                rect.top = b - fm.descent;
                break;

            default: // top
                // Subtracting the negative ascent moves the baseline down so the tallest glyphs
                // touch the top edge.
                rect.top = t - fm.ascent;
                break;
        }

        return align;
    }

    public static float drawAlignedText(Canvas canvas, Paint paint, CharSequence text,
                                        int start, int end, float l, float t, float r, float b, int gravity) {
        RectF rect = new RectF();
        // The paint's own alignment is saved here and put back after drawing, so the shared Paint
        // comes back unchanged.
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(computeAlign(paint, rect, l, t, r, b, gravity));
        canvas.drawText(text, start, end, rect.left, rect.top, paint);
        paint.setTextAlign(align);
        // The returned value is the baseline y used for drawing, not the top of the text.
        return rect.top;
    }
}
