/*
 * Draws one dot per adapter page in a centred row, with the dot at mCurrentPage filled and the
 * others outlined. setViewPager must come first: until it registers this view as the pager's
 * listener and the pager has an adapter, onDraw draws nothing. After that, onPageSelected moves
 * the filled dot and redraws, while onPageScrollStateChanged only records the state that
 * getmScrollState returns.
 */
package tv.fun.flashcards.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, with the current page's dot filled. It also keeps
 * the pager's scroll state for getmScrollState.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPager;
    private int mCurrentPage;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 6 density-independent pixels, so on a density-2 screen it is 12 px.
        mRadius = 6 * getResources().getDisplayMetrics().density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        // A stroke a third of the radius wide, 4 px at radius 12.
        mPaintStroke.setStrokeWidth(mRadius / 3);
        mPaintStroke.setColor(0x99FFFFFF);
    }

    public void setViewPager(ViewPager viewPager, int initialPosition) {
        mViewPager = viewPager;
        // Sets this view as the pager's one listener, which replaces any listener set on it
        // before.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(initialPosition);
        // The page is also set here, so the first frame fills the right dot without waiting for a
        // selection callback.
        mCurrentPage = initialPosition;
        invalidate();
    }

    public int getmScrollState() {
        return mScrollState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float gap = mRadius * 4;
        // Dot centres are gap apart, so the row spans gap*(count-1) and is centred. With width
        // 300, radius 6 and 3 pages, gap is 24 and left is (300-48)/2 = 126, which puts the
        // centres at 126, 150 and 174.
        float left = (getWidth() - gap * (count - 1)) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + gap * i;
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }
}
