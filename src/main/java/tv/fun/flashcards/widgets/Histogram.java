/*
 * Custom view that draws two overlaid rounded bars for number1 and number2, each with its value
 * above it, and the name as a title near the bottom. A ValueAnimator started at construction moves
 * a growth factor from 0 to 1 over 2000 ms. Each step goes through a Handler, which stores the
 * factor and asks for a redraw, so the bars and labels grow from zero. The view always measures to
 * width by maxHeight.
 */
package tv.fun.flashcards.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class Histogram extends View {
    private Paint paint;
    /**
     * textHeight and titleHeight are text sizes in pixels; titleHeight also reserves the strip
     * below the bars.
     */
    private int textHeight = 40;
    private int titleHeight = 40;
    private int width = 10;
    private int maxHeight = 100;

    private String name;
    private int number1;
    private int number2;
    private Handler handler;
    private final int MSG_UPDATE_UI = 1;
    /**
     * Pixels per count: a bar is number times unit times factor tall.
     */
    private int unit = 1;
    float factor = 1f;

    private float roundX = 20f; // 圆角背景 X半径
    private float roundY = 20f; // 圆角背景 Y半径

    public Histogram(Context context) {
        super(context);
        init();
    }

    public Histogram(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Histogram(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStyle(Paint.Style.FILL); // 填充绘制
        // The Handler is bound to the thread that builds the view, so updates run there; the
        // factor arrives as the message's object and is parsed from its text to a float.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg)
            {
                super.dispatchMessage(msg);
                if (msg.what == MSG_UPDATE_UI) {
                    factor = Float.parseFloat(msg.obj.toString());
                    postInvalidate();
                }
            }
        };
        initAnimate();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNumber1(int number1)
    {
        this.number1 = number1;
    }

    public void setNumber2(int number2)
    {
        this.number2 = number2;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    public void setUnit(int unit)
    {
        this.unit = unit;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // number2's bar is drawn after number1's at the same x, so where they overlap the green
        // bar covers the grey one.
        drawNumber1(canvas);
        drawNumber2(canvas);
        drawTitle(canvas);
    }

    private void drawTitle(Canvas canvas)
    {
        paint.setTextSize(titleHeight);
        paint.setColor(Color.BLACK);
        Rect bounds = getRect(name, paint);
        // The title baseline sits 10px above the bottom, inside the strip that titleHeight keeps
        // free.
        float y = maxHeight - 10;
        float x = (width - bounds.width()) / 2;

        canvas.drawText(name+"", x, y, paint);
    }

    @NonNull
    private Rect getRect(String name, Paint paint)
    {
        Rect bounds = new Rect();
        // name has to be set before the first draw, because the title step measures it.
        paint.getTextBounds(name, 0, name.length(), bounds);
        return bounds;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the parent's measure specs and fixes the size to width by maxHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int realWidth = width;
        int realHeight = maxHeight;
        setMeasuredDimension(realWidth, realHeight);
    }

    private void drawNumber1(Canvas canvas)
    {
        int w = width;
        // For example, with number1 30, unit 2 and factor 0.5, h is 30; with maxHeight 100 and
        // titleHeight 40, the bar spans y 30 to 60.
        float h = number1 * unit * factor;
        float x = getPaddingLeft();
        float y = maxHeight - h - titleHeight;
        float x1 = width;
        float y1 = y + h;

        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(new RectF(x, y, x1, y1), roundX, roundY, paint);

        paint.setTextSize(textHeight);
        paint.setColor(Color.GRAY);
        // The label shows the value scaled by factor but not by unit, so it counts up to number1
        // as the bar grows: 30 at factor 0.5 shows 15.
        Rect bounds = getRect((int)(number1*factor)+"", paint);
        float textx = x + (w - bounds.width()) / 2;
        // Putting the baseline at the bar's top places the label just above the bar.
        float texty = y;
        canvas.drawText((int)(number1*factor)+"", textx, texty, paint);
    }

    private void drawNumber2(Canvas canvas)
    {
        int w = width;
        float h = number2 * unit * factor;
        float x = getPaddingLeft();
        float y = maxHeight - h - titleHeight;
        float x1 = width;
        float y1 = y + h;

        paint.setColor(Color.GREEN);
        canvas.drawRoundRect(new RectF(x, y, x1, y1), roundX, roundY, paint);

        paint.setTextSize(textHeight);
        paint.setColor(Color.GREEN);
        Rect bounds = getRect((int)(number2*factor)+"", paint);
        float textx = x + (w - bounds.width()) / 2;
        float texty = y;
        canvas.drawText((int)(number2*factor)+"", textx, texty, paint);
    }

    private void initAnimate()
    {
        // Runs once per view with no repeat, and the values from 0 to 1 slow down toward the end.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(2000); // 动画时长
        animator.setInterpolator(new DecelerateInterpolator()); // 动画的变化率
        animator.start(); // 动画启动
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Message msg = new Message();
                msg.what = MSG_UPDATE_UI;
                msg.obj = animation.getAnimatedValue();
                handler.sendMessage(msg);
            }
        });
    }
}
