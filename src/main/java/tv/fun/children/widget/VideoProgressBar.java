/*
 * Draws a playback seek bar with the total time at the right end, the elapsed time at the left,
 * and a time bubble that follows the thumb. Progress is kept on a 0 to 1000 scale: setTotalTime
 * sets the duration in milliseconds and resets progress, setTime converts a position onto that
 * scale, and progressToTime maps progress back to milliseconds. No times are drawn and setTime
 * does nothing until the total time is positive. On Lollipop and later the track is drawn through
 * a reflected AbsSeekBar method and the thumb by onDraw itself.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import tv.fun.children.util.TextDrawUtils;
import tv.fun.flashcards.common.R;

public class VideoProgressBar extends SeekBar {

	/**
	 * Looked up once and shared by all instances.
	 */
	private static Method drawTrackMethod;

	private int totalTime;
	private int currentTime;

	private Paint textPaint;

	private int textOffset;

	private Drawable timeIndicator;
	private int indicatorWidth;
	private int indicatorHeight;
	private int indicatorOffset;

	private int indicatorTextOffset;

	private Rect indicatorBounds;

	public VideoProgressBar(Context context) {
		this(context, null);
	}

	public VideoProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoProgressBar);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(a.getDimension(R.styleable.VideoProgressBar_android_textSize, 36));
		textPaint.setColor(a.getColor(R.styleable.VideoProgressBar_android_textColor, 0xffeeeeee));

		textOffset = a.getDimensionPixelSize(R.styleable.VideoProgressBar_textOffset, 40);

		timeIndicator = a.getDrawable(R.styleable.VideoProgressBar_timeIndicator);
		indicatorWidth = a.getDimensionPixelSize(R.styleable.VideoProgressBar_timeIndicatorWidth, 153);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.VideoProgressBar_timeIndicatorHeight, 96);
		indicatorOffset = a.getDimensionPixelSize(R.styleable.VideoProgressBar_timeIndicatorOffset, 70);

		a.recycle();

		// Each key press moves progress by 15 of the 1000 units.
		setKeyProgressIncrement(15);

		indicatorBounds = new Rect();

		// The text offset inside the time bubble comes from a different dimension before Lollipop.
		int textOffsetResId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			textOffsetResId = R.dimen.dimen_6;
		else
			textOffsetResId = R.dimen.progressbar_indicator_text_offset;

		indicatorTextOffset = context.getResources().getDimensionPixelSize(textOffsetResId);
	}

	public final int progressToTime(int progress) {
		// The long cast keeps the product from overflowing int, since 1000 × 3,600,000 ms is 3.6
		// billion. For example, progress 500 of a 120,000 ms video gives 60,000 ms.
		return totalTime > 0 ? (int) Math.round((long) progress * totalTime / 1000.0) : 0;
	}

	/**
	 * 设置当前播放时间
	 * 
	 * @param position
	 *            当前播放时间，以毫秒为单位
	 * @param bufferedPosition
	 *            当前缓存进度，传入-1表示只需要刷新已播放时间不刷新缓存进度
	 */
	public final void setTime(int position, int bufferedPosition) {
		if (totalTime <= 0)
			return;

		currentTime = position;

		// With -1 only the drawn times change while progress and the thumb stay put; secondary
		// progress otherwise takes bufferedPosition unchanged.
		if (bufferedPosition == -1) {
			invalidate();
		} else {
			// Position 30,000 of 120,000 ms sets progress to 250.
			setProgress((int) Math.round((double) position / totalTime * 1000.0));
			setSecondaryProgress(bufferedPosition);
		}
	}

	/**
	 * 设置总时间，以毫秒为单位
	 */
	public final void setTotalTime(int totalTime) {
		currentTime = 0;
		this.totalTime = totalTime;

		setProgress(0);
		setSecondaryProgress(0);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			drawTrack(canvas);
		else
			super.onDraw(canvas);

		final int marginRight = getWidth() - textOffset;
		final int textShift = getHeight() + ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 2 : -1);

		if (totalTime > 0) {
			// formatElapsedTime takes seconds, so a total of 125,000 ms is drawn as 02:05.
			CharSequence text = DateUtils.formatElapsedTime(totalTime / 1000);

			Paint tp = this.textPaint;
			// Both times share the box from textOffset to width minus textOffset; gravity puts the
			// total at its right end and the elapsed time at its left.
			TextDrawUtils.drawAlignedText(canvas, tp, text, 0, text.length(), textOffset, 0, marginRight, textShift,
					Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			text = DateUtils.formatElapsedTime(currentTime / 1000);
			TextDrawUtils.drawAlignedText(canvas, tp, text, 0, text.length(), textOffset, 0, marginRight, textShift,
					Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}

		Drawable thumb = getThumb();
		if (thumb != null) {
			canvas.save();
			// Moving the origin to the padded track start lets the thumb bounds serve as canvas
			// coordinates for both the bubble and the thumb.
			canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
			drawTimeIndicator(canvas, thumb);
			thumb.draw(canvas);
			canvas.restore();
		}
	}

	private void drawTrack(Canvas canvas) {
		if (drawTrackMethod == null) {
			try {
				// A missing method fails at once with AssertionError, while failures of the later
				// invocation are swallowed.
				drawTrackMethod = AbsSeekBar.class.getDeclaredMethod("drawTrack", Canvas.class);
				drawTrackMethod.setAccessible(true);
			} catch (NoSuchMethodException ex) {
				throw new AssertionError(ex);
			}
		}

		try {
			drawTrackMethod.invoke(this, canvas);
		} catch (Exception ex) {
			// ignored: the track is not drawn
		}
	}

	private void drawTimeIndicator(Canvas canvas, Drawable thumb) {
		if (timeIndicator == null || totalTime <= 0)
			return;

		final int posX = thumb.getBounds().centerX();
		final int halfWidth = indicatorWidth / 2;

		// The bubble is centred on the thumb and reaches indicatorOffset above the bar; with the
		// defaults 153, 96 and 70 it spans 76 pixels on each side of the thumb centre and from -70
		// to 26 vertically.
		indicatorBounds.set(posX - halfWidth, -indicatorOffset, posX + halfWidth, indicatorHeight - indicatorOffset);
		timeIndicator.setBounds(indicatorBounds);
		timeIndicator.draw(canvas);

		CharSequence text = DateUtils.formatElapsedTime(currentTime / 1000);
		// The elapsed time is centred at the top of the bubble, shifted down by
		// indicatorTextOffset.
		TextDrawUtils.drawAlignedText(canvas, textPaint, text, 0, text.length(), indicatorBounds.left,
				indicatorBounds.top + indicatorTextOffset, indicatorBounds.right,
				indicatorBounds.bottom + indicatorTextOffset, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	}

	public static String formatTime(int milliseconds) {
		// Returns a pattern, not a formatted time: 3,600,000 ms or more gives "h:mm:ss", anything
		// less gives "mm:ss".
		return milliseconds >= TimeUnit.HOURS.toMillis(1) ? "h:mm:ss" : "mm:ss";
	}
}
