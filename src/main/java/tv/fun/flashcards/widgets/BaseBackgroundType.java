/*
 * Base for animated backgrounds drawn by BackgroundSurfaceView: it keeps the view size, a shared
 * anti-aliased paint and two lists of BitmapHolder, one static and one animated. init fills both
 * lists through the subclass factories and marks the type as initialised. onSizeChanged stores the
 * size and calls the subclass's generate. draw delegates to drawAnimation, which subclasses
 * override, and helpers cover static bitmaps, clearing, random ranges and dp conversion.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.ResourceUtils;

public abstract class BaseBackgroundType implements IBackgroundType {
    protected List<BitmapHolder> mStaticHolders;
    protected List<BitmapHolder> mAnimatedHolders;
    protected int mNumber;
    String TAG = "BaseBackgroundType";
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private Paint mPaintBg;
    protected Paint mPaint;
    protected int mAnimationWidth = 1280;
    protected int mAnimationHeight = 648;
    protected int mLeftEdgeML;
    protected int mRightEdgeML;
    private Random random;

    public Context getContext() {
        return mContext;
    }

    public int getWidth(){
        return mWidth;
    }

    public int getHeight(){
        return mHeight;
    }
    public BaseBackgroundType(Context context) {
        mContext = context;
        // Both edges sit one dimen_30px outside the screen, so animated elements can start or end
        // just off-screen.
        mLeftEdgeML = - ResourceUtils.getPixelSize(R.dimen.dimen_30px);
        mRightEdgeML = context.getResources().getDisplayMetrics().widthPixels + ResourceUtils.getPixelSize(R.dimen.dimen_30px);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public BaseBackgroundType(Context context, int w){
        this(context);
    }

    public abstract int getWeatherType();

    /**
     * Must run before drawStaticBitmap has anything to draw; it builds the static list from the
     * coordinate and resource arrays.
     */
    public void init() {
        mStaticHolders = createStaticBitmapHolder();
        mAnimatedHolders = createAnimatedBitmapHolder();
        bHasInit = true;
    }

    @Override
    public void destroy() {
        Log.v(TAG,"destroy");
        mStaticHolders = null;
        mAnimatedHolders = null;
    }

    private boolean bHasInit = false;
    @Override
    public boolean hasInit() {
        return bHasInit;
    }

    /**
     * The view calls this on shader assignment and on every resize, so generate may run several
     * times with different sizes.
     */
    @Override
    public void onSizeChanged(Context context, int w, int h) {
        mWidth = w;
        mHeight = h;
        generate();
    }
    public abstract void generate();
    public abstract int[] getStaticHolderResources();
    public abstract int[][] getStaticHolderCoord();

    @Override
    public void drawBg(Canvas canvas) {
        if (mPaintBg != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaintBg);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawAnimation(canvas);
    }

    public void drawAnimation(Canvas canvas) {
    }

    public void drawStaticBitmap(Canvas canvas) {
        if (mStaticHolders != null) {
            for (BitmapHolder holder : mStaticHolders) {
                Log.d("baseWeatherType","draw holder");
                canvas.drawBitmap(holder.bitmap, holder.left, holder.top, mPaint);
            }
        }
    }

    public abstract List<BitmapHolder> createAnimatedBitmapHolder();

    /**
     * Pairs entry i of the coordinate array (two dimension ids, left then top, converted to
     * pixels) with entry i of the resource array (a decoded bitmap). Null arrays, or arrays of
     * different lengths, yield an empty list rather than a partial one.
     */
    public List<BitmapHolder> createStaticBitmapHolder() {
        List<BitmapHolder> result = new ArrayList<BitmapHolder>();
        int[][] staticHolderCoord = getStaticHolderCoord();
        int[] staticHolderResources = getStaticHolderResources();
        if (staticHolderCoord == null || staticHolderResources == null
                || staticHolderCoord.length != staticHolderResources.length) {
            return result;
        }
        for (int i = 0; i < staticHolderCoord.length; i++) {
            BitmapHolder holder = new BitmapHolder();
            holder.left = ResourceUtils.getPixelSize(staticHolderCoord[i][0]);
            holder.top = ResourceUtils.getPixelSize(staticHolderCoord[i][1]);
            holder.bitmap = ResourceUtils.decodeBitmap(staticHolderResources[i]);
            result.add(holder);
        }
        return result;
    }

    protected List<BitmapHolder> getAnimatedHolders() {
        return mAnimatedHolders;
    }

    protected void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Returns a value in [min, max): getRandom(5, 10) gives 5 to 9. When max is below min it
     * returns 1. When max equals min, Random.nextInt(0) throws, so callers need max greater than
     * min.
     */
    protected int getRandom(int min, int max) {
        if (max < min) {
            return 1;
        }
        if (random == null) {
            random = new Random();
        }
        int result = min + random.nextInt(max - min);
        return result;
    }

    /**
     * Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public int dp2px(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
