/*
 * Loading indicator that appears only if it is still wanted half a second after show() is called.
 * Three states drive it: show() moves from none to pending and sends a delayed handler message,
 * and the message makes the view visible only while the state is still pending. hide() cancels the
 * message or hides the view, and returns the state to none.
 */
package tv.fun.children.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import tv.fun.flashcards.res.Resources2;

/**
 * 延时显示的Loading控件，延时之内完成隐藏即不会显示。
 */

public class DelayLoading extends LoadingBase {
    private static final int STATE_NONE = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_SHOWN = 2;

    private int state = 0;
    /**
     * Message code 0 is the only one sent and removed.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            onDelayElapsed();
        }
    };

    @SuppressLint("HandlerLeak")
    public DelayLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
        setBackgroundResource(Resources2.DrawableRes.ic_loading);
    }

    private void onDelayElapsed() {
        if (state == STATE_PENDING) {
            showNow();
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Calls made while pending or shown are ignored, so repeated show() calls do not restart the
     * delay.
     */
    public void show() {
        if (state == STATE_NONE) {
            beginShow(true);
        }
    }

    public void hide() {
        switch (state) {
            case STATE_NONE:
                break;
            // No break here: the pending message is dropped, and then the reset below runs as
            // well.
            case STATE_PENDING:
                delayHandler.removeMessages(0);

            case STATE_SHOWN:
                reset();
                break;
        }
    }


    private void reset() {
        setState(STATE_NONE);
        setVisibility(View.GONE);
    }

    private void beginShow(boolean delayed) {
        setState(STATE_PENDING);
        if (delayed) {
            delayHandler.sendEmptyMessageDelayed(0, 500L);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    private void showNow() {
        setState(STATE_SHOWN);
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending message once the view leaves the window.
        delayHandler.removeMessages(0);
    }
}
