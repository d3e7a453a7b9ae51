/*
 * Shows toasts whose view is a TextView inflated from a custom layout, placed at the bottom centre
 * and raised by a dimension resource. showScreenOffTips and showToastById resolve string resources
 * and pass them on to showToast.
 */
package tv.fun.children.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.flashcards.res.Resources2;

public final class ToastUtils {

    public static void showScreenOffTips(View view) {
        showToastById(view.getContext(), Resources2.StringRes.screen_off_tips, Toast.LENGTH_LONG);
        view.postDelayed(new NoopRunnable(), 3000);
    }

    public static void showToastById(Context context, int msgId, int duration) {
        CharSequence message = context.getResources().getText(msgId);
        showToast(context, message, duration);
    }

    public static void showToast(Context context, CharSequence message, int duration) {
        Toast toast = new Toast(context);
        // The root of the toast layout must be a TextView, or this cast throws.
        final TextView textView = (TextView) View.inflate(context, Resources2.LayoutRes.toast, null);
        textView.setText(message);
        toast.setDuration(duration);
        toast.setView(textView);
        // The offset is a pixel size from a dimension resource, measured upward from the bottom
        // edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, context.getResources().getDimensionPixelSize(Resources2.DimenRes.toast_offset));
        toast.show();
    }

    static final class NoopRunnable implements Runnable {

        @Override
        public void run() {}
    }
}
