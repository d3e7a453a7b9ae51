/*
 * Draws the image with the drawable's bounds pushed outward on each side by the drawable's own
 * padding. The wider rectangle is worked out once, on the first draw, and applied again before
 * every later draw.
 */
package tv.fun.children.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 绘制时将drawable的边界按其padding值向外扩展的ImageView
 */
@SuppressLint("AppCompatCustomView")
public class BackGroundView extends ImageView {

    private boolean boundsComputed = false;
    private Rect paddedBounds = null;

    public BackGroundView(Context context) {
        super(context);
    }

    public BackGroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable background = getDrawable();
        if (!boundsComputed) {
            boundsComputed = true;

            Rect paddingRect = new Rect();
            // A drawable without padding fills the rectangle with zeros, so its bounds stay as
            // they are.
            background.getPadding(paddingRect);

            Rect bounds = background.getBounds();

            // Each edge moves outward by its padding: bounds (0,0,100,100) with padding 10 on
            // every side become (-10,-10,110,110).
            paddedBounds = new Rect(bounds.left - paddingRect.left, bounds.top - paddingRect.top,
                    bounds.right + paddingRect.right, bounds.bottom + paddingRect.bottom);
        }

        // 扩展后的边界只在第一次绘制时计算，之后每次绘制都沿用
        background.setBounds(paddedBounds);

        super.onDraw(canvas);
    }
}
