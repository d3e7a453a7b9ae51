/*
 * Draws a bitmap scaled to fill the drawable's bounds, with each corner rounded by its own radius.
 * Once valid radii are set, a clamped bitmap shader fills a rounded-rect path. onBoundsChange
 * rebuilds that path and rescales the shader whenever the bounds change. Without radii, or after
 * an invalid radii array, the shader is cleared and draw stretches the plain bitmap into the
 * bounds.
 */
package tv.fun.children.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Drawable that draws a bitmap clipped to rounded corners.
 */
public class RoundedBitmapDrawable extends Drawable {

    private final Bitmap bitmap;

    private final Paint paint;

    private final Path clipPath;

    /**
     * Eight values, an x and y radius for each corner, clockwise from top-left, in the layout
     * Path.addRoundRect expects.
     */
    private float[] corners;

    public RoundedBitmapDrawable(Bitmap map) {
        bitmap = map;
        clipPath = new Path();
        paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public final void setCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Each radius is used for both x and y, so every corner is circular.
        setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    public void setCornerRadii(float[] corners) {
        // Anything but eight values clears the shader, so draw falls back to the unrounded bitmap.
        // The earlier corners array is left in place.
        if (corners == null || corners.length != 8) {
            paint.setShader(null);
            return;
        }

        this.corners = corners;
        // The shader is built once. onBoundsChange sets its matrix and builds the path; it runs
        // here for the current bounds and again at each bounds change.
        if (paint.getShader() == null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setDither(boolean dither) {
        if ((paint.getFlags() & Paint.DITHER_FLAG) == 0) {
            paint.setDither(dither);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if ((paint.getFlags() & Paint.FILTER_BITMAP_FLAG) == 0) {
            paint.setFilterBitmap(filter);
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        // Any transparency in the bitmap or a paint alpha below 255 makes the result translucent.
        // The rounded corners are also transparent whenever the shader is in use.
        if (bitmap.hasAlpha() || paint.getAlpha() < 0xFF) {
            return PixelFormat.TRANSLUCENT;
        }
        return PixelFormat.OPAQUE;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        if (bounds.isEmpty()) {
            return;
        }

        // With a shader, filling the rounded path paints the scaled bitmap only inside the
        // corners. Without one, the bitmap is stretched into the bounds unclipped.
        if (paint.getShader() != null) {
            canvas.drawPath(clipPath, paint);
        } else {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // With no radii or empty bounds, the path and shader matrix keep their previous values.
        if (corners != null && !bounds.isEmpty()) {

            // Rewind clears the old outline so that only the current bounds are drawn.
            clipPath.rewind();
            RectF dstRectF = new RectF(bounds);
            clipPath.addRoundRect(dstRectF, corners, Path.Direction.CW);

            Matrix matrix = new Matrix();
            RectF srcRectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // FILL scales each axis on its own to cover the bounds. Example: a 100x50 bitmap in
            // 200x200 bounds is scaled 2x across and 4x down and moved to the bounds' top-left
            // corner.
            matrix.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.FILL);

            Shader shader = paint.getShader();
            if (shader != null) {
                shader.setLocalMatrix(matrix);
            }
        }
    }

}
