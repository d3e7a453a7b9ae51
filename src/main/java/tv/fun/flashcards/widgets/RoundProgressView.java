/*
 * Circular progress indicator: a thin circle outline with a filled pie wedge that grows
 * counter-clockwise from 12 o'clock as progress rises toward the max.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import tv.fun.flashcards.AttrIds;

public class RoundProgressView extends View {

    private int mMax = 100;
    private int mProgress;
    private int mColor = 0xffffeba0;
    private Paint mPaint;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.RoundProgressView);
            // Only this constructor reads attributes: it uses the integer at index 1 of the
            // styleable array as the max, defaulting to 100. The three-argument constructor keeps
            // the default of 100.
            mMax = a.getInteger(1, 100);
            a.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
    }

    public RoundProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        // Uses the measured width for the center, radius and both axes, so the circle fills the
        // top square of the view.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredWidth() / 2, getMeasuredWidth() / 2, mPaint);

        mPaint.setStrokeWidth(3);
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredWidth());

        mPaint.setStyle(Paint.Style.FILL);
        // The multiplication happens before the integer division. For example, progress 25 with
        // max 100 gives −9000 / 100 = −90°, a quarter wedge swept counter-clockwise. The max must
        // be nonzero.
        canvas.drawArc(rectF, -90, -360 * mProgress / mMax, true, mPaint);
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // postInvalidate lets progress be set from any thread.
        postInvalidate();
    }

    public int getMax() {
        return mMax;
    }
}
