/*
 * Shows toasts built from a custom layout instead of the default one. Each makeText call inflates
 * toast_layout, puts the text into toast_hint, and places the toast at bottom centre, raised by
 * dimen_20px. show and setGravity act on the wrapped Toast.
 */
package tv.fun.flashcards.paysdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.flashcards.paysdk.R;

public class FunToast {
    private Toast mToast;

    /**
     * A fresh Toast and view are built for each message, so toasts shown one after another do not
     * share state.
     */
    private FunToast(Context context, CharSequence message, int duration) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView tv = (TextView) contentView.findViewById(R.id.toast_hint);
        tv.setText(message);
        mToast = new Toast(context);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                context.getResources().getDimensionPixelOffset(R.dimen.dimen_20px));
        mToast.setDuration(duration);
        mToast.setView(contentView);
    }

    public static FunToast makeText(Context context, CharSequence cs, int duration) {
        return new FunToast(context, cs, duration);
    }

    /**
     * The resource id is resolved to a string right away, with the given context's resources.
     */
    public static FunToast makeText(Context context, int resId, int duration) {
        String msg = context.getResources().getString(resId);
        return new FunToast(context, msg, duration);
    }

    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * Replaces the bottom-centre placement set in the constructor; call it before show.
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }
}
