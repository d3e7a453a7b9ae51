/*
 * Animates a seabed scene on a canvas: a background bitmap, fish that swim back and forth, bubbles
 * that rise and fade, and text bubbles that bob up and down. The constructor decodes the bitmaps
 * and turns dimension resources into pixel coordinates. createAnimatedBitmapHolder then builds the
 * holders with start positions and random speeds. drawAnimation runs once per frame, bounces each
 * holder off the side edges and hands it to a draw method for its type, which moves the holder and
 * draws it. Shared state carried between frames includes the updateTimes frame counter and the
 * curScaleX/beIncrease pulse used by all fish.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.ui.FunApplication;

public class seabedType2Impl extends BaseBackgroundType {
    private static final String TAG = "seabedType2Impl";
    private Bitmap mBack;
    Bitmap mFish1;
    Bitmap mFish2;
    Bitmap mFish3;
    Bitmap mFish4;
    Bitmap mBubble;
    Paint mPaint;
    private Rect backRect;
    int mRotate;
    Matrix matrix;

    /**
     * Each row is one start position as {x, y} dimension resource ids, converted into mFish1Coord
     * by initializeWidgets; initFish creates one fish per row.
     */
    int[][] mFish1CoordResId = new int[][] { {R.dimen.dimen_400px,  R.dimen.dimen_1028px}, {R.dimen.dimen_500px, R.dimen.dimen_1050px} };
    int[][] mFish1Coord = new int[2][2];
    int[][] mFish2CoordResId = new int[][] { {R.dimen.dimen_1270px, R.dimen.dimen_1000px},
            {R.dimen.dimen_1300px, R.dimen.dimen_1040px}};
    int[][] mFish2Coord = new int[2][2];
    int[][] mBubbleCoordResId = new int[][] { {R.dimen.dimen_190px, R.dimen.dimen_1000px},
            {R.dimen.dimen_170px, R.dimen.dimen_1008px},
            {R.dimen.dimen_1707px, R.dimen.dimen_938px}, {R.dimen.dimen_1722px, R.dimen.dimen_945px}};
    /**
     * Four spawn points for eight bubbles; initBubble picks a point with i % 4, so each point
     * launches two bubbles.
     */
    int[][] mBubbleCoord= new int[4][2];
    int[][] mTextBubbleCoordResId = new int[][] { {R.dimen.dimen_192px, R.dimen.dimen_286px},
            {R.dimen.dimen_1461px, R.dimen.dimen_123px},
            {R.dimen.dimen_1500px, R.dimen.dimen_273px}};
    int[][] mTextBubbleCoord= new int[3][2];
    int[] mTextBubbleImgId = new int[] { R.drawable.start_bubble_1, R.drawable.start_bubble_2, R.drawable.start_bubble_3};

    /**
     * beIncrease and curScaleX hold one horizontal scale that swings between 0.9 and 1.0, shared
     * by every fish rather than kept per holder.
     */
    private boolean beIncrease = true;
    private float curScaleX = 0.9F;

    /**
     * Frame counter that cycles through 0..20; drawTextBubble moves a text bubble only on frames
     * where it divides evenly by the holder's freq.
     */
    private int updateTimes = 0;
    public seabedType2Impl(Context context) {
        super(context);
        initializeWidgets();
    }

    /**
     * Runs from the constructor, so the coordinate arrays are filled before
     * createAnimatedBitmapHolder reads them; getDimension returns pixels and the int cast drops
     * any fraction.
     */
    private void initializeWidgets() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = this.getHeight();
        options.outWidth = this.getWidth();
        mBack = BitmapFactory.decodeResource(FunApplication.getInstance().getResources(), R.drawable.icon_default, options);

        mFish1 = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.fish1);
        mFish2 = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.fish2);
        mFish3 = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.fish_03);
        mFish4 = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.fish_06);

        mBubble = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.bubble);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        matrix = new Matrix();
        Resources res = FunApplication.getApplicationInstance().getResources();
        for (int i = 0; i < mFish1CoordResId.length; i++) {
            mFish1Coord[i][0] = (int) res.getDimension(mFish1CoordResId[i][0]);
            mFish1Coord[i][1] = (int) res.getDimension(mFish1CoordResId[i][1]);
        }
        for (int i = 0; i < mFish2CoordResId.length; i++) {
            mFish2Coord[i][0] = (int) res.getDimension(mFish2CoordResId[i][0]);
            mFish2Coord[i][1] = (int) res.getDimension(mFish2CoordResId[i][1]);
        }
        for (int i = 0; i < mBubbleCoordResId.length; i++) {
            mBubbleCoord[i][0] = (int) res.getDimension(mBubbleCoordResId[i][0]);
            mBubbleCoord[i][1] = (int) res.getDimension(mBubbleCoordResId[i][1]);
        }
        for (int i = 0; i < mTextBubbleCoordResId.length; i++) {
            mTextBubbleCoord[i][0] = (int) res.getDimension(mTextBubbleCoordResId[i][0]);
            mTextBubbleCoord[i][1] = (int) res.getDimension(mTextBubbleCoordResId[i][1]);
        }
    }

    @Override
    public void drawAnimation(Canvas canvas) {
        // After the increment, 21 becomes 0, so the counter takes 21 distinct values. With freq 3,
        // a text bubble moves on 0, 3, ... 18, which is 7 of every 21 frames.
        updateTimes++;
        if (updateTimes > 20)
            updateTimes = 0;
        // The background is drawn first so every holder is painted over it.
        drawBack(canvas);
        List<BitmapHolder> holders = getAnimatedHolders();
        for (BitmapHolder holder : holders) {
            // Every holder type passes through this bounce check. The right limit subtracts the
            // bitmap width so the whole image stays inside the edge. Each bounce also picks a new
            // random speed.
            if (holder.left <= mLeftEdgeML) {
                holder.leftDirection = false;
                holder.speedX = getRandom(1, 3);
            } else if (holder.left >= mRightEdgeML - holder.bitmap.getWidth()) {
                holder.leftDirection = true;
                holder.speedX = getRandom(1, 3);
            }

            switch (holder.type) {
                case TYPE_FISH1:
                    drawFish1(canvas, holder);
                    break;
                case TYPE_FISH2:
                    drawFish2(canvas, holder);
                    break;
                case TYPE_BUBBLE:
                    drawBubble(canvas, holder);
                    break;
                case TYPE_TEXTBUBBLE:
                    drawTextBubble(canvas, holder);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawTextBubble(Canvas canvas, BitmapHolder holder) {
        int direction;
        if (updateTimes % holder.freq == 0) {
            if (holder.leftDirection)
                direction = -1;
            else
                direction = 1;

            // direction -1 (leftDirection true) moves the bubble down and left. Direction 1 moves
            // it up and right, because a smaller top is higher on screen.
            holder.top -= direction * holder.speedY;
            holder.left += direction * holder.speedX;
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(holder.left, holder.top);
        canvas.drawBitmap(holder.bitmap, matrix, mPaint);

        // Once the bubble is 50px from its saved start height, it heads back toward it. Example:
        // topback 286 and top 236 gives a difference of 50; top < topback sets leftDirection true,
        // so it drifts down again. A new freq is drawn at each turn.
        if (Math.abs(holder.top - holder.topback) >= 50) {
            holder.leftDirection = holder.top < holder.topback;
            holder.freq = getRandom(1, 5);
        }
    }

    private void drawBubble(Canvas canvas, BitmapHolder holder) {
        // Each frame the scale grows and alpha falls, both in step with speedY. Example: speedY 4
        // adds 0.004 to the scale and removes 2 from alpha. speedY 1 gives (int)0.5 = 0, which the
        // max raises to 1, so alpha always drops.
        holder.scale += (float)holder.speedY/1000;
        holder.alpha -= Math.max((int)((float)holder.speedY/2), 1);

        holder.top -= holder.speedY;
        holder.left += holder.speedX;

        Matrix matrix = new Matrix();
        mPaint.setAlpha(holder.alpha);
        // The scale comes before the translate, so the bubble grows outward from its top-left
        // corner at (left, top).
        matrix.postScale(holder.scale, holder.scale);
        matrix.postTranslate(holder.left, holder.top);
        canvas.drawBitmap(holder.bitmap, matrix, mPaint);

        // A bubble faded to alpha 50 or below respawns at its saved start with fresh random speed
        // and alpha.
        if (holder.alpha <= 50) {
            holder.left = holder.leftback;
            holder.top = holder.topback;
            holder.speedX = 1 - getRandom(0, 2);
            holder.speedY = getRandom(1, 4);
            holder.alpha = getRandom(100, 255);
            holder.scale = 1.0F;
        }
        // mPaint is shared by all draws, so alpha is reset to opaque here; otherwise the next fish
        // or text bubble would be drawn faded.
        mPaint.setAlpha(255);
    }

    /**
     * The flip is the reverse of drawFish1: this bitmap is mirrored when moving right.
     * postScale(-1, 1) flips about x = 0, so a mirrored fish is drawn to the left of holder.left.
     */
    private void drawFish2(Canvas canvas, BitmapHolder holder) {
        matrix.reset();
        if (holder.leftDirection) {
            holder.left -= holder.speedX;
        } else {
            matrix.postScale(-1, 1);
            holder.left += holder.speedX;
        }
        // getScaleX advances the shared pulse on every call, so with four fish it moves 4 × 0.0006
        // = 0.0024 per frame.
        matrix.postScale(getScaleX(curScaleX), 1);
        matrix.postTranslate(holder.left, holder.top);
        canvas.drawBitmap(holder.bitmap, matrix, mPaint);
    }

    private void drawFish1(Canvas canvas, BitmapHolder holder) {
        matrix.reset();
        if (holder.leftDirection) {
            matrix.postScale(-1, 1);
            holder.left -= holder.speedX;
        } else {
            holder.left += holder.speedX;
        }
        matrix.postScale(getScaleX(curScaleX), 1);
        matrix.postTranslate(holder.left, holder.top);
        canvas.drawBitmap(holder.bitmap, matrix, mPaint);
    }

    /**
     * Steps by 0.0006 and turns around at 1.0 and 0.9. Example: starting from 0.9, it takes about
     * 167 calls to reach 1.0.
     */
    private float getScaleX(float scaleX) {
        if (beIncrease) {
            curScaleX = scaleX + 0.0006F;
        } else {
            curScaleX = scaleX - 0.0006F;
        }
        if (curScaleX >= 1) {
            beIncrease = false;
        }
        if (curScaleX <= 0.9F) {
            beIncrease = true;
        }

        return curScaleX;
    }

    private void drawBack(Canvas canvas) {
        canvas.drawBitmap(mBack, 0, 0, mPaint);
    }

    @Override
    public void generate() {
        backRect = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public List<BitmapHolder> createAnimatedBitmapHolder() {
        // List order sets draw order: fish are painted first and text bubbles last, on top of
        // everything.
        List<BitmapHolder> holders = new ArrayList<BitmapHolder>();
        initFish(holders);
        initFish2(holders);
        initBubble(holders);
        initTextBubble(holders);
        return holders;
    }

    private void initTextBubble(List<BitmapHolder> holders) {
        Resources res = FunApplication.getApplicationInstance().getResources();
        // The index wraps with modulo on both the coordinate and image arrays, so changing the
        // count of 3 cannot step past either array.
        for(int i=0; i<3; i++) {
            BitmapHolder holder = new BitmapHolder();
            holder.left = mTextBubbleCoord[i%mTextBubbleCoord.length][0];
            holder.top = mTextBubbleCoord[i%mTextBubbleCoord.length][1];
            holder.backPositon();
            holder.speedX = 1;
            holder.speedY = 1;
            // Text bubbles start with leftDirection true, drifting down-left until the 50px check
            // in drawTextBubble turns them.
            holder.leftDirection = true;
            holder.bitmap = BitmapFactory.decodeResource(res, mTextBubbleImgId[i%mTextBubbleImgId.length]);
            holder.freq = getRandom(1, 5);
            holder.type = ElementType.TYPE_TEXTBUBBLE;
            holders.add(holder);
        }
    }

    private void initBubble(List<BitmapHolder> holders) {
        for(int i=0; i<8; i++) {
            BitmapHolder holder = new BitmapHolder();
            holder.left = mBubbleCoord[i%mBubbleCoord.length][0];
            holder.top = mBubbleCoord[i%mBubbleCoord.length][1];
            holder.backPositon();
            // The sideways drift is 1 minus a value from getRandom(0, 2), which keeps it small.
            // Rising comes from speedY, which is always at least the lower bound 1.
            holder.speedX = 1 - getRandom(0, 2);
            holder.speedY = getRandom(1, 4);
            holder.alpha = getRandom(100, 250);
            holder.scale = 1.0F;
            holder.bitmap = mBubble;
            holder.type = ElementType.TYPE_BUBBLE;
            holders.add(holder);
        }
    }

    private void initFish2(List<BitmapHolder> holders) {
        for(int i=0; i<2; i++) {
            BitmapHolder holder = new BitmapHolder();
            holder.left = mFish2Coord[i%mFish2Coord.length][0];
            holder.top = mFish2Coord[i%mFish2Coord.length][1];
            holder.speedX = getRandom(1, 3);
            holder.speedY = 0;
            holder.alpha = getRandom(10, 90);
            holder.leftDirection = true;
            // Even indexes use mFish4 and odd ones mFish3; initFish alternates mFish2 and mFish1
            // the same way.
            holder.bitmap = (i % 2 == 0) ? mFish4 : mFish3;
            holder.type = ElementType.TYPE_FISH2;
            holders.add(holder);
        }
    }

    private void initFish(List<BitmapHolder> holders) {
        for(int i=0; i<2; i++) {
            BitmapHolder holder = new BitmapHolder();
            holder.left = mFish1Coord[i%mFish1Coord.length][0];
            holder.top = mFish1Coord[i%mFish1Coord.length][1];
            holder.speedX = getRandom(1, 3);
            holder.speedY = 0;
            holder.alpha = getRandom(10, 90);
            holder.bitmap = (i % 2 == 0) ? mFish2 : mFish1;
            holder.type = ElementType.TYPE_FISH1;
            holders.add(holder);
        }
    }

    @Override
    public int getWeatherType() {
         return 0;
     }

    @Override
    public int[][] getStaticHolderCoord() {
        // Returns null rather than an empty array; this scene defines no static holders.
        return null;
    }

    @Override
    public int[] getStaticHolderResources() {
        return null;
    }

    @Override
    public void destroy() {
        // super.destroy() runs first, then the references are cleared. drawAnimation must not be
        // called afterward, since mPaint, matrix and the bitmaps become null.
        super.destroy();
        Log.v(TAG, "destroy seabedType2Impl");
        mBack = null;
        mFish1 = null;
        mFish2 = null;
        mFish3 = null;
        mFish4 = null;
        mBubble = null;
        mPaint = null;
        matrix = null;
        mFish1Coord = null;
        mFish2CoordResId = null;
        mFish2Coord = null;
        mBubbleCoord = null;
        mTextBubbleImgId = null;
        mBubbleCoordResId = null;
    }
}
