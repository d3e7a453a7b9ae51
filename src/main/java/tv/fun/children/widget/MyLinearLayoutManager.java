package tv.fun.children.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The video menu's layout manager: a list of spanCount columns (one for the menus).
 */
public class MyLinearLayoutManager extends GridLayoutManager {

    public MyLinearLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
