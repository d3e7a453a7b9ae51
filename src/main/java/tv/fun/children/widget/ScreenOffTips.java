/*
 * Tip icon that remembers the last visibility asked of it and, when run as a Runnable, hides
 * itself if that visibility was VISIBLE.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 电视休眠前的提示图标
 */

public class ScreenOffTips extends ImageView implements Runnable {

    /**
     * Updated by every setVisibility call on this view, including the one made by run().
     */
    private int visibilityValue;

    public ScreenOffTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenOffTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        visibilityValue = visibility;
        // The requested value is recorded and applied to the view.
        super.setVisibility(visibility);
    }

    @Override
    public void run() {
        if (visibilityValue == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }
}
