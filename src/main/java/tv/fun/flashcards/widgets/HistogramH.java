/*
 * Draws an animated horizontal bar pair with a title: a background bar sized by the total count, a
 * foreground bar sized by the current count on top of it, and each bar's number at its right end.
 * Both bar lengths and the shown numbers are multiplied by a factor that an animator raises from 0
 * to 1 over two seconds, starting when the view is built. Each animator tick is posted through a
 * Handler, which stores the new factor and redraws. setName, setBackGroundDrawableId and
 * setDrwableId must all be called before the first draw, because onDraw reads the name and both
 * bitmaps.
 */
package tv.fun.flashcards.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class HistogramH extends View {

    private int titleTextSize = 40;
    private int titleColor = 0xffffffff;

    private String name;
    private int CurrentNumber;
    private int totalNumber;


    private int textSize = 30;
    private int textColor = 0xff000000;

    private Paint paint;


    private int width = 10;
    private int height = 10;
    private int maxWidth = 100;
    private int maxHeight = 100;


    /**
     * Pixels per counted item, so a bar is count × unit × factor pixels long before clamping.
     */
    private float unit = 1;

    private Bitmap btimapBack;
    private Bitmap bitmap1;

    public HistogramH(Context context) {
        super(context);
        init();
    }

    public HistogramH(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistogramH(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case MSG_UPDATE_UI:
                        factor = Float.parseFloat(msg.obj.toString());
                        HistogramH.this.postInvalidate();
                        break;
                    default:
                        break;
                }
            }


        };

        initAnimate();
    }


    /**
     * A null or empty name becomes a single space, so the substring and text-bound calls in
     * drawTitle always get a non-null string.
     */
    public void setName(String name) {
        this.name = name;
        if (TextUtils.isEmpty(name)) {
            this.name = " ";
        }
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setCurrentNumber(int currentNumber) {
        CurrentNumber = currentNumber;
    }

    public void setWidth(int width) {
        this.width = width;

    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }


    public void setDrwableId(int drawableId) {
        bitmap1 = BitmapFactory.decodeResource(getResources(), drawableId);
    }


    public void setBackGroundDrawableId(int backgroundDrawableId) {
        btimapBack = BitmapFactory.decodeResource(getResources(), backgroundDrawableId);
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }


    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Wraps a bitmap in a NinePatchDrawable using the bitmap's own nine-patch chunk and empty
     * padding.
     */
    protected NinePatchDrawable getNinePatchDrawable(Bitmap bitmap) {
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatchDrawable np = new NinePatchDrawable(getContext().getResources(), bitmap, chunk, new Rect(), null);
        return np;
    }

    public void setUnit(float unit) {
        this.unit = unit;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the current bar is painted over the background bar, and the title goes
        // last into the left padding.
        drawTotalNumber(canvas);
        drawCurentNumber(canvas);
        drawTitle(canvas);
    }


    private void drawTitle(Canvas canvas) {
        paint.setColor(titleColor);
        paint.setTextSize(titleTextSize);
        Rect rect = getRect(name, paint);
        // Vertically centers one line of title within the bar height, using integer division on
        // the height difference.
        float y = getPaddingTop() + rect.height() + (height - rect.height()) / 2 - 5;
        // A title narrower than the left padding fits on one line at x = 0. Otherwise it is split
        // after its first three characters, so "Vocabulary" is drawn as "Voc" above "abulary".
        if (rect.width() < getPaddingLeft()) {
            canvas.drawText(name, 0, y, paint);
        } else {
            String s = name.substring(0, Math.min(3, name.length()));
            if (!TextUtils.isEmpty(s))
                canvas.drawText(s, 0, getPaddingTop() / 2 + 5 + rect.height(), paint);

            String s2 = name.substring(Math.min(3, name.length()));
            if (!TextUtils.isEmpty(s2))
                canvas.drawText(s2, 0, getPaddingTop() / 2 + 7 + rect.height() * 2, paint);
        }
    }

    @NonNull
    private Rect getRect(String name, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(name, 0, name.length(), rect);
        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs: the width is always maxWidth plus horizontal
        // padding, and the height is the bar height plus vertical padding.
        setMeasuredDimension(maxWidth + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    private void drawTotalNumber(Canvas canvas) {

        int heightBm = this.height;
        // The bar is never shorter than the background bitmap's natural width. For example, total
        // 50, unit 4 and factor 0.5 give 100, which becomes 120 if the bitmap is 120 px wide.
        float baseWidth = totalNumber * unit * factor;
        if (baseWidth < btimapBack.getWidth()) {
            baseWidth = btimapBack.getWidth();
        }

        float l = getPaddingLeft();
        float top = getPaddingTop();
        // The extra 5 px make the background bar reach past the foreground bar, which is inset 5
        // px on the left.
        float r = baseWidth + l + 5;
        float b = top + btimapBack.getHeight();
        RectF backgroudRecr = new RectF(l, top, r, b);
        NinePatch ninePatch = new NinePatch(btimapBack, btimapBack.getNinePatchChunk(), null);
        ninePatch.draw(canvas, backgroudRecr);
        paint.setColor(0x99FFFBD4);
        paint.setTextSize(textSize);
        Rect totalRect = getRect("" + totalNumber, paint);
        float textY = top + (btimapBack.getHeight() - totalRect.height()) / 2 + totalRect.height();
        // The label starts at the bar's right edge and shows the total scaled by the current
        // factor, so it counts up with the animation.
        canvas.drawText(""+(int)(totalNumber*factor), r, textY, paint);
    }

    private void drawCurentNumber(Canvas canvas) {
        // Full, unanimated length of the background bar, used below to decide where the current
        // label goes.
        float totalWidth = totalNumber * unit;

        int heightBm = this.height;
        float baseWidth = CurrentNumber * unit * factor;
        if (baseWidth < bitmap1.getWidth()) {
            baseWidth = bitmap1.getWidth();
        }

        float l = getPaddingLeft() + 5;
        // Centers the foreground bitmap vertically inside the background bitmap's height.
        float top = getPaddingTop() + (btimapBack.getHeight() - bitmap1.getHeight()) / 2;
        float r = baseWidth + l;
        float b = top + bitmap1.getHeight();
        RectF backgroudRecr = new RectF(l, top, r, b);
        NinePatch ninePatch = new NinePatch(bitmap1, bitmap1.getNinePatchChunk(), null);
        ninePatch.draw(canvas, backgroudRecr);

        paint.setColor(textColor);
        paint.setTextSize(textSize);

        Rect totalRect = getRect("" + CurrentNumber, paint);
        float textY = top + (bitmap1.getHeight() - totalRect.height()) / 2 + totalRect.height();

        // If the current label would reach past the end of the full background bar, it turns white
        // and moves inside the foreground bar's right end. For example, total 100, current 90 and
        // unit 2 at factor 1 give r = l + 180; a 30 px label reaches l + 210 ≥ l + 200, so it is
        // drawn at r − 33.
        if (CurrentNumber < totalNumber && (totalRect.width() + r) >= totalWidth + l) {
            paint.setColor(0xffffffff);
            r = r - totalRect.width() - 3;

        }
        canvas.drawText(""+(int)(CurrentNumber*factor), r, textY, paint);
    }


    private final int MSG_UPDATE_UI = 1;

    private Handler handler;


    /**
     * Animation progress from 0 to 1. It scales both bars and both numbers, and is written only by
     * the Handler.
     */
    float factor = 0;

    private void initAnimate() {
        // The animator runs once per view instance: 2000 ms with a decelerating curve, started as
        // the view is constructed.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value travels as the message object, and the Handler parses it
                // back with toString and parseFloat before invalidating.
                Message m = new Message();
                m.what = MSG_UPDATE_UI;
                m.obj = animation.getAnimatedValue();
                handler.sendMessage(m);
            }
        });
    }
}
