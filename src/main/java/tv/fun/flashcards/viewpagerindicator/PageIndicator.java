/*
 * Marker interface: a page indicator is a ViewPager page-change listener with no members of its
 * own.
 */
package tv.fun.flashcards.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
