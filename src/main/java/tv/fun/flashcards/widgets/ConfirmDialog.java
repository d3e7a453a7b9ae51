/*
 * Two-button confirmation dialog built from the common_dialog layout without a title bar, with the
 * message and button labels given as strings or as string resource ids. Each button press runs the
 * matching listener, if one is set, and then dismisses the dialog. The Back key runs the
 * cancel-side listener when one is set.
 */
package tv.fun.flashcards.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tv.fun.flashcards.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener mTopBtnListener;
    private View.OnClickListener mBottomBtnListener;

    private ConfirmDialog(Context context) {
        super(context, R.style.TestResultdialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog);
    }

    public ConfirmDialog(Context context, String message, String okBtnText, String canelBtnText) {
        this(context);
        init(message, okBtnText, canelBtnText);

    }

    public ConfirmDialog(Context context, int message, int okBtnText, int canelBtnText) {
        this(context);
        init(message, okBtnText, canelBtnText);
    }

    /**
     * A null or empty string leaves the layout's own text in place, unlike the resource-id
     * variant, which sets all three texts.
     */
    private void init(String message, String okBtnText, String canelBtnText) {
        if (message != null && !"".equals(message)) {
            ((TextView) findViewById(R.id.tv_desc)).setText(message);
        }
        View ok = findViewById(R.id.include_ok);
        if(okBtnText != null && !"".equals(okBtnText)){
            ((TextView) ok.findViewById(R.id.tv_title)).setText(okBtnText);
        }
        ok.setOnClickListener(this);
        View cancel = findViewById(R.id.include_cancel);
        if(canelBtnText != null && !"".equals(canelBtnText)){
            ((TextView) cancel.findViewById(R.id.tv_title)).setText(canelBtnText);
        }
        cancel.setOnClickListener(this);
    }

    private void init(int message, int okBtnText, int canelBtnText) {
        ((TextView) findViewById(R.id.tv_desc)).setText(message);
        View ok = findViewById(R.id.include_ok);
        ((TextView) ok.findViewById(R.id.tv_title)).setText(okBtnText);
        ok.setOnClickListener(this);
        View cancel = findViewById(R.id.include_cancel);
        ((TextView) cancel.findViewById(R.id.tv_title)).setText(canelBtnText);
        cancel.setOnClickListener(this);
    }


    /**
     * Following onClick's mapping, l handles the cancel button and the Back key, and r handles the
     * ok button.
     */
    public void setOnClickListener(View.OnClickListener l, View.OnClickListener r) {
        this.mTopBtnListener = l;
        this.mBottomBtnListener = r;
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener listener = null;
        int id = v.getId();
        // The ok button triggers the second listener and the cancel button triggers the first.
        if (id == R.id.include_ok) {
            listener = mBottomBtnListener;
        } else if (id == R.id.include_cancel) {
            listener = mTopBtnListener;
        }
        if (listener != null) {
            listener.onClick(v);
        }
        // Dismisses even when no listener is set, so a click always closes the dialog.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Passes the cancel view to the listener, so Back acts as a cancel click; without a
        // listener, Back falls through to the default Dialog handling.
        if (mTopBtnListener != null) {
            mTopBtnListener.onClick(findViewById(R.id.include_cancel));
            dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
