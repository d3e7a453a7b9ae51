/*
 * ImageView that draws its bitmap with rounded corners. Each draw stretches the drawable's bitmap
 * to the view size inside a new view-sized bitmap, clipped to a rounded-rectangle mask, then
 * copies that bitmap onto the canvas.
 */
package tv.fun.flashcards.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import tv.fun.flashcards.AttrIds;

@SuppressLint("AppCompatCustomView")
public class RoundRectImageView extends ImageView {

    float mRadius;

    Paint paint = new Paint();

    public RoundRectImageView(Context context) {
        super(context);
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.RoundRectImageView);
            // Reads the corner radius from index 0 of the styleable array. It defaults to 0, which
            // gives square corners, and is left at 0 when no attributes are given.
            mRadius = a.getDimension(0, 0);
            a.recycle();
        }
    }

    public RoundRectImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.RoundRectImageView);
            mRadius = a.getDimension(0, 0);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The drawable must be a BitmapDrawable, because it is cast directly. Any other
            // drawable type is not handled by this path.
            Bitmap bm = getRoundBitmap(((BitmapDrawable) drawable).getBitmap(), (int) mRadius);

            // The rounded bitmap is already the size of the view, so this copy is 1:1.
            Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());

            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            // Clears the SRC_IN transfer mode that getRoundBitmap left on the shared paint.
            // Without this, the final draw onto the view's canvas would be composited with SRC_IN.
            paint.reset();
            canvas.drawBitmap(bm, src, dst, paint);
        } else {
            super.onDraw(canvas);
        }
    }


    private Bitmap getRoundBitmap(Bitmap bitmap, int px) {
        // A new ARGB_8888 bitmap the size of the view is allocated on every draw.
        Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect rect = new Rect(0, 0, getWidth(), getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = px;

        paint.setAntiAlias(true);
        // Starts from a fully transparent bitmap, so pixels outside the rounded rectangle stay
        // clear.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        // Paints the mask shape. Only its alpha matters, because SRC_IN keeps the image where the
        // mask is opaque.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN, the image drawn next shows only inside the rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Stretches the whole source bitmap to the view size without keeping its aspect ratio.
        canvas.drawBitmap(bitmap, src, rect, paint);

        return output;
    }

}
