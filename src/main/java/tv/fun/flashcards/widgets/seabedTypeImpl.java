/*
 * Draws an animated seabed background. Each drawAnimation frame fills backRect with a solid color
 * and paints the BackgroundManager bitmap at height backY. It then moves and draws every animated
 * holder. createAnimatedBitmapHolder supplies two fish of each kind and eight bubbles: fish swim
 * sideways and turn at the edges, while bubbles rise, grow and fade until they respawn. generate
 * must run before drawing, because drawBack uses the rect it builds, and a single Paint and Matrix
 * are reused for every draw. After destroy, drawAnimation returns at once, so the nulled bitmaps,
 * paint and matrix are never touched.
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
import tv.fun.flashcards.ui.BackgroundManager;
import tv.fun.flashcards.ui.FunApplication;

public class seabedTypeImpl extends BaseBackgroundType {

	private static final String TAG = "seabedTypeImpl";

	Bitmap mFish1;
	Bitmap mFish2;
	Bitmap mFish3;
	Bitmap mFish4;
	Bitmap mBubble;

	int mRotate;

	/**
	 * Dimension resource ids for start positions; initializeWidgets resolves them to pixels into
	 * the matching Coord array, and each row is {left, top}.
	 */
	int[][] mFish1CoordResId = { { R.dimen.dimen_400px, R.dimen.dimen_1028px },
			{ R.dimen.dimen_500px, R.dimen.dimen_1050px }, };
	int[][] mFish1Coord = new int[2][2];

	int[][] mFish2CoordResId = {
			{ R.dimen.dimen_1270px, R.dimen.dimen_1000px },
			{ R.dimen.dimen_1300px, R.dimen.dimen_1040px }, };
	int[][] mFish2Coord = new int[2][2];

	int[][] mBubbleCoordResId = { { R.dimen.dimen_190px, R.dimen.dimen_1000px },
			{ R.dimen.dimen_170px, R.dimen.dimen_1008px },
			{ R.dimen.dimen_1707px, R.dimen.dimen_938px },
			{ R.dimen.dimen_1722px, R.dimen.dimen_945px } };
	int[][] mBubbleCoord = new int[4][2];

	Paint mPaint;

	Matrix matrix;

	/**
	 * Direction and current value of the horizontal stretch shared by all fish; getScaleX updates
	 * both on every fish draw.
	 */
	private boolean beIncrease = true;
	private float curScaleX = 0.9f;
	Resources resources = null;

	private float backY;
	private Rect backRect;
	private int backColor;

	private boolean mDestroyed = false;

	public seabedTypeImpl(Context context) {
		super(context);
		initializeWidgets();
	}

	private void initializeWidgets() {
		resources = FunApplication.getApplicationInstance().getResources();
		backY = resources.getDimension(R.dimen.dimen_740px);
		backColor = resources.getColor(R.color.seabed_backround);
		mFish1 = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.fish1);
		mFish2 = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.fish2);
		mFish3 = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.fish_03);
		mFish4 = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.fish_06);
		mBubble = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.bubble);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		matrix = new Matrix();

		Resources resources = FunApplication.getApplicationInstance()
				.getResources();

		for (int i = 0; i < mFish1CoordResId.length; i++) {
			mFish1Coord[i][0] = (int) resources
					.getDimension(mFish1CoordResId[i][0]);
			mFish1Coord[i][1] = (int) resources
					.getDimension(mFish1CoordResId[i][1]);
		}

		for (int i = 0; i < mFish2CoordResId.length; i++) {
			mFish2Coord[i][0] = (int) resources
					.getDimension(mFish2CoordResId[i][0]);
			mFish2Coord[i][1] = (int) resources
					.getDimension(mFish2CoordResId[i][1]);
		}

		for (int i = 0; i < mBubbleCoordResId.length; i++) {
			mBubbleCoord[i][0] = (int) resources
					.getDimension(mBubbleCoordResId[i][0]);
			mBubbleCoord[i][1] = (int) resources
					.getDimension(mBubbleCoordResId[i][1]);
		}

	}

	@Override
	public void drawAnimation(Canvas canvas) {
		// destroy nulls the paint, matrix and bitmaps, so drawing past this point would fail.
		if (mDestroyed) {
			Log.v(TAG, "\nthis has bean destroyed,return");
			return;
		}

		drawBack(canvas);

		List<BitmapHolder> mHolders = getAnimatedHolders();
		int count = mHolders.size();
		for (int i = 0; i < count; i++) {
			BitmapHolder holder = mHolders.get(i);

			// Turns a holder at the edges. The right-hand test subtracts the bitmap width so the
			// image's right side stops at mRightEdgeML. Bubbles pass this check too: their speedX
			// is replaced, but drawBubble ignores leftDirection.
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
			default:
				break;
			}
		}
	}

	private void drawBubble(Canvas canvas, BitmapHolder holder) {

		// Each frame a bubble rises speedY pixels, grows by speedY/1000 in scale and loses
		// max(speedY/2, 1) alpha. With speedY 3 it loses 1 alpha, because 3/2 truncates to 1, so
		// starting at 200 it fades to 50 after 150 frames.
		holder.scale += (holder.speedY / 1000f);
		holder.alpha -= Math.max((int) (holder.speedY / 2f), 1);
		holder.top -= holder.speedY;
		holder.left += holder.speedX;

		matrix.reset();
		mPaint.setAlpha(holder.alpha);
		matrix.postScale(holder.scale, holder.scale);

		matrix.postTranslate(holder.left, holder.top);
		canvas.drawBitmap(holder.bitmap, matrix, mPaint);

		// Once the bubble has faded to 50 or less, it respawns at its recorded start position with
		// fresh speed, alpha and scale.
		if (holder.alpha <= 50) {
			holder.left = holder.leftback;
			holder.top = holder.topback;
			holder.speedX = 1 - getRandom(0, 2);
			holder.speedY = getRandom(1, 4);
			holder.alpha = getRandom(100, 255);
			holder.scale = 1.0f;
		}
		// Restores full opacity, because mPaint is shared with the background and fish draws.
		mPaint.setAlpha(255);
	}

	private void drawFish2(Canvas canvas, BitmapHolder holder) {
		matrix.reset();

		// Mirrored the opposite way from drawFish1: these bitmaps are flipped when heading right.
		if (holder.leftDirection) {
			holder.left -= holder.speedX;
		} else {
			matrix.postScale(-1f, 1f);
			holder.left += holder.speedX;
		}
		matrix.postScale(getScaleX(curScaleX), 1f);

		matrix.postTranslate(holder.left, holder.top);
		canvas.drawBitmap(holder.bitmap, matrix, mPaint);
	}

	private void drawFish1(Canvas canvas, BitmapHolder holder) {
		matrix.reset();

		// Fish1 bitmaps are mirrored when heading left. The -1 x scale flips about x=0, so the
		// image ends at left rather than starting there.
		if (holder.leftDirection) {
			matrix.postScale(-1f, 1f);
			holder.left -= holder.speedX;
		} else {
			holder.left += holder.speedX;
		}

		matrix.postScale(getScaleX(curScaleX), 1f);
		matrix.postTranslate(holder.left, holder.top);
		canvas.drawBitmap(holder.bitmap, matrix, mPaint);
	}

	// Oscillates the horizontal scale between 0.9 and 1.0
	private float getScaleX(float scaleX) {
		// Every fish draw calls this, so with four fish the value moves 0.0006 four times per
		// frame. A sweep from 0.9 to 1.0 takes about 167 steps, roughly 42 frames.
		if (beIncrease) {
			curScaleX = scaleX + 0.0006f;
		} else {
			curScaleX = scaleX - 0.0006f;
		}
		if (curScaleX >= 1.0f) {
			beIncrease = false;
		}
		if (curScaleX <= 0.9f) {
			beIncrease = true;
		}
		return curScaleX;
	}

	@Override
	public int[] getStaticHolderResources() {
		// Both static-holder hooks return null; every element here comes from
		// createAnimatedBitmapHolder.
		return null;
	}

	@Override
	public int getWeatherType() {
		return 0;
	}

	private void drawBack(Canvas canvas) {
		mPaint.setColor(backColor);
		canvas.drawRect(backRect, mPaint);
		canvas.drawBitmap(BackgroundManager.getInstance().getBitmap(), 0, backY,
				mPaint);
	}

	@Override
	public void generate() {
		// drawBack needs this rect, so generate must run before the first frame is drawn.
		backRect = new Rect(0, 0, getWidth(), getHeight());
	}

	@Override
	public List<BitmapHolder> createAnimatedBitmapHolder() {
		List<BitmapHolder> mHolders = new ArrayList<BitmapHolder>();

		initFish(mHolders);
		initFish2(mHolders);
		initBubble(mHolders);
		return mHolders;
	}

	private void initBubble(List<BitmapHolder> mHolders) {
		// Eight bubbles over four positions: i % 4 places two bubbles at each spot, and drawBubble
		// later returns them to leftback/topback.
		for (int i = 0; i < 8; i++) {
			BitmapHolder holder = new BitmapHolder();
			holder.left = mBubbleCoord[i % mBubbleCoord.length][0];
			holder.top = mBubbleCoord[i % mBubbleCoord.length][1];
			holder.backPositon();
			holder.speedX = 1 - getRandom(0, 2);
			holder.speedY = getRandom(1, 4);
			holder.alpha = getRandom(100, 250);
			holder.scale = 1.0f;
			holder.bitmap = mBubble;
			holder.type = ElementType.TYPE_BUBBLE;
			mHolders.add(holder);
		}
	}

	private void initFish2(List<BitmapHolder> mHolders) {
		for (int i = 0; i < 2; i++) {
			BitmapHolder holder = new BitmapHolder();
			holder.left = mFish2Coord[i % mFish2Coord.length][0];
			holder.top = mFish2Coord[i % mFish2Coord.length][1];
			holder.speedX = getRandom(1, 3);
			holder.speedY = 0;
			holder.alpha = getRandom(10, 90);
			holder.leftDirection = true;
			// Alternates bitmaps, with even i using mFish4 and odd i using mFish3; setting
			// leftDirection to true starts both swimming left.
			holder.bitmap = i % 2 == 0 ? mFish4 : mFish3;
			holder.type = ElementType.TYPE_FISH2;
			mHolders.add(holder);
		}
	}

	private void initFish(List<BitmapHolder> mHolders) {
		for (int i = 0; i < 2; i++) {
			BitmapHolder holder = new BitmapHolder();
			holder.left = mFish1Coord[i % mFish1Coord.length][0];
			holder.top = mFish1Coord[i % mFish1Coord.length][1];
			holder.speedX = getRandom(1, 3);
			holder.speedY = 0;
			holder.alpha = getRandom(10, 90);
			holder.bitmap = i % 2 == 0 ? mFish2 : mFish1;
			holder.type = ElementType.TYPE_FISH1;
			mHolders.add(holder);
		}
	}

	@Override
	public int[][] getStaticHolderCoord() {
		return null;
	}

	@Override
	public void destroy() {
		super.destroy();
		Log.v(TAG, "destroy searbedTypeImpl");
		// drawAnimation checks this flag, so later frames return before touching the fields nulled
		// below.
		mDestroyed = true;
		resources = null;
		mFish1 = null;
		mFish2 = null;
		mFish3 = null;
		mFish4 = null;
		mBubble = null;

		mPaint = null;
		matrix = null;

		mFish1Coord = null;
		mFish2Coord = null;
		mBubbleCoord = null;
	}
}
