/*
 * Makes a ViewPager animate page changes over a fixed duration. Both startScroll overrides ignore
 * the duration the caller passes and use mScrollDuration instead. initViewPagerScroll swaps this
 * instance into the pager by reflection. mScrollDuration is read at the start of each scroll, so
 * setScrollDuration takes effect on the next one.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {

	/**
	 * Scroll time in milliseconds, used for every scroll; it stays 1000 unless setScrollDuration
	 * changes it.
	 */
	private int mScrollDuration = 1000;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public ViewPagerScroller(Context context, Interpolator interpolator,
			boolean flywheel) {
		super(context, interpolator, flywheel);
	}

	public void setScrollDuration(int duration) {
		mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	// Replaces the ViewPager's private scroller so the custom duration applies
	public void initViewPagerScroll(ViewPager pager) {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			mScroller.set(pager, this);
		} catch (Exception e) {
			// If the field is missing or cannot be set, the pager keeps its own scroller and the
			// error is only logged.
			ThrowableExtension.printStackTrace(e);
		}
	}

}
