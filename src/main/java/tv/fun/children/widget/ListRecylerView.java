/*
 * RecyclerView that keeps vertical D-pad focus inside itself. It lets the normal dispatch run
 * first. Then, while a child has focus, it reports key releases as handled and swallows up or down
 * presses that have no next focusable view in that direction.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

public class ListRecylerView extends RecyclerView {

    public ListRecylerView(Context context) {
        super(context);
    }

    public ListRecylerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRecylerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Dispatch runs first, so focus may already have moved before the checks below.
        boolean result = super.dispatchKeyEvent(event);

        View curFocusedView = getFocusedChild();
        if (null == curFocusedView) {
            return result;
        }

        // Every key release is reported as handled while a child holds focus.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                View upView = FocusFinder.getInstance().findNextFocus(this, curFocusedView, View.FOCUS_UP);

                // The search uses this view as the root, so null means the list edge has been
                // reached; consuming the key stops focus from leaving upward.
                if (null == upView) {
                    return true;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                View downView = FocusFinder.getInstance().findNextFocus(this, curFocusedView, View.FOCUS_DOWN);

                if (null == downView) {
                    return true;
                }

                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
                break;

            case KeyEvent.KEYCODE_ENTER:
                break;
        }

        return result;

    }
}
