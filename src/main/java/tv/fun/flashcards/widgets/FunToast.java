/*
 * Wraps a Toast that uses the custom toast_layout view, placed at bottom centre and raised by the
 * dimen_20px offset. makeText builds one from text or from a string resource id; show and
 * setGravity pass through to the wrapped Toast.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.flashcards.R;

public class FunToast {
    private Toast mToast;

    private FunToast(Context context, CharSequence text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView hit = (TextView) view.findViewById(R.id.toast_hint);
        hit.setText(text);
        mToast = new Toast(context);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        int yOffset = context.getResources().getDimensionPixelOffset(R.dimen.dimen_20px);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, yOffset);
        mToast.setDuration(duration);
        mToast.setView(view);
    }

    public static FunToast makeText(Context context, CharSequence text, int duration) {
        FunToast funToast = new FunToast(context, text, duration);
        return funToast;
    }

    public static FunToast makeText(Context context, int txtRes, int duration) {
        String text = context.getResources().getString(txtRes);
        FunToast funToast = new FunToast(context, text, duration);
        return funToast;
    }

    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * Replaces the default bottom-centre placement, so call it before show.
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }
}
