/*
 * Grid layout manager that behaves as GridLayoutManager, except that its scroll-state override
 * does nothing and focus interception is passed straight to the superclass.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class UpPackageLayoutManager extends GridLayoutManager {

    int curScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private int smoothTargetPosition = -1;

    public UpPackageLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public UpPackageLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * attrs and defStyleAttr are not read; only spanCount is used, with the superclass's default
     * orientation.
     */
    public UpPackageLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public void onScrollStateChanged(int state) {
    }
}
