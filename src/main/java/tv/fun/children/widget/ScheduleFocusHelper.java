package tv.fun.children.widget;

import android.view.ViewTreeObserver;

/**
 * Waits until the schedule list has laid out its rows, then moves focus to the current item.
 */
final class ScheduleFocusHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	private final VideoScheduleView scheduleView;

	ScheduleFocusHelper(VideoScheduleView scheduleView) {
		this.scheduleView = scheduleView;
	}

	public void start() {
		scheduleView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		if (scheduleView.recyclerView.getChildCount() > 0) {
			scheduleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			scheduleView.requestFocus();
		}
	}
}
