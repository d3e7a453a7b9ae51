/*
 * A vertical LinearLayout of settings rows that plays a navigation-down sound when focus moves to
 * a child while the rows are taller than the container's visible area. Children added through the
 * two-argument addView get one shared focus listener. contentHeight holds the total row height:
 * first a running sum of layout-param heights, then replaced after every layout by the measured
 * heights of visible children.
 */
package tv.fun.flashcards.settings;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SettingItemContainer extends LinearLayout {

    /**
     * The first focus event of any kind only sets this flag, so it never plays a sound.
     */
    private boolean focusSeen = false;
    private int contentHeight = 0;

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && focusSeen) {
                Rect rect = new Rect();
                SettingItemContainer.this.getGlobalVisibleRect(rect);
                // Example: three visible 100px rows give contentHeight 300; if only 250px of the
                // container is on screen, gaining focus plays the sound.
                int hi = rect.bottom - rect.top;
                if (contentHeight > hi) {
                    v.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_DOWN);
                }
            } else {
                focusSeen = true;
            }
        }
    };

    public SettingItemContainer(Context context) {
        super(context, null, 0);
        initView();
    }

    public SettingItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public SettingItemContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        // params.height may be a negative constant such as MATCH_PARENT or WRAP_CONTENT, so this
        // sum is only provisional until onLayout recomputes it.
        contentHeight += params.height;
        child.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d("container", "onLayout");
        // Recomputed after each layout so the total uses real measured sizes and leaves out gone
        // or invisible children.
        measureContentHeight();
    }

    private void measureContentHeight() {
        final int count = getChildCount();
        contentHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                contentHeight += child.getMeasuredHeight();
            }
        }
    }

}
