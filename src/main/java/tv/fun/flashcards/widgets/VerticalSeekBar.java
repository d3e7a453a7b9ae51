/*
 * Shows a SeekBar vertically: measurement and size callbacks swap width and height, and the canvas
 * is rotated before the stock horizontal drawing. Touch is handled here rather than by the
 * superclass. A drag maps the touch's Y position to progress, with the top as the maximum. The
 * listener stored here receives start, change and stop callbacks.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    /**
     * Kept here and not passed to super, so the only listener calls made through this setter are
     * the ones below.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the superclass sizes its track as if the bar were horizontal.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs, then swapped back; a 40×300 slot measures the bar as 300
        // wide and 40 high, which is reported as 40×300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 moves the drawing above the view; translating by -height along the
        // rotated axis brings it back, with the bar's start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    private Drawable mThumb;
    
    /**
     * Positions the thumb from scale in [0,1] times the height minus horizontal padding, keeping
     * its old top and bottom. For example, scale 0.5 with height 300 and paddings of 10 gives left
     * = 140.5 truncated to 140. The listener is then told the current progress.
     */
    void onProgressRefresh(float scale, boolean fromUser) {
        Drawable thumb = mThumb;
        if (thumb != null) {
            setThumbPos(getHeight(), thumb, scale, Integer.MIN_VALUE);
            /*
             * Since we draw translated, the drawable's bounds that it signals for
             * invalidation won't be the actual bounds we want invalidated, so
             * just invalidate this whole view.
             */
            invalidate();
        }

        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    private void setThumbPos(int w, Drawable thumb, float scale, int gap) {
        final int available = w - getPaddingLeft() - getPaddingRight();

        final int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();

        final int thumbPos = (int) (scale * available + 0.5f);

        final int top, bottom;
        if (gap == Integer.MIN_VALUE) {
            final Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = gap;
            bottom = gap + thumbHeight;
        }

        final int left = thumbPos;
        final int right = left + thumbWidth;

        thumb.setBounds(left, top, right, bottom);
    }

    @Override
    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        super.setThumb(thumb);
    }


    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            // Pressing only starts tracking; progress changes on move events.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                break;

            case MotionEvent.ACTION_MOVE:
                // Stops parents from intercepting the rest of the drag.
                attemptClaimDrag();

                // Y maps inversely: with max 100 and height 200, y = 50 gives 100 - 25 = 75.
                // Touches past either edge are clamped by setProgress.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // A max of 0 would divide by zero, so the scale is 0 in that case.
                onProgressRefresh(getMax() > 0 ? (float) getProgress() / getMax() : 0f, true);
                break;

            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                break;

            case MotionEvent.ACTION_UP:
                onStopTrackingTouch();
                setPressed(false);
                break;
        }
        // While enabled, every touch event is consumed; when disabled, the false returned above
        // lets events pass on.
        return true;
    }
}
