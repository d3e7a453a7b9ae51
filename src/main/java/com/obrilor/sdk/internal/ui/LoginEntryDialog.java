/*
 * Shows a full-screen two-button dialog from the login_entry_dialog layout. Each button sends its
 * click to the listener stored by setButton1 or setButton2, and then the dialog dismisses. A
 * button with no listener just closes it.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obrilor.sdk.account.R;

public class LoginEntryDialog extends Dialog implements View.OnClickListener {

    private Button mBtn1;
    private Button mBtn2;
    private View.OnClickListener mBtn1Listener;
    private View.OnClickListener mBtn2Listener;

    public LoginEntryDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_entry_dialog);

        initWidgets();
    }

    private void initWidgets() {
        mBtn1 = (Button) findViewById(R.id.dialog_btn_confirm1);
        mBtn1.setOnClickListener(this);
        mBtn2 = (Button) findViewById(R.id.dialog_btn_confirm2);
        mBtn2.setOnClickListener(this);
        // Gives the first button initial focus so that key navigation starts there.
        mBtn1.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // This stays null when the matching listener was never set, and the dialog is still
        // dismissed below.
        View.OnClickListener l = null;
        if (id == R.id.dialog_btn_confirm1) {
            l = mBtn1Listener;
        } else if (id == R.id.dialog_btn_confirm2) {
            l = mBtn2Listener;
        }
        if (l != null) {
            l.onClick(v);
        }
        dismiss();
    }

    /**
     * Resolves the string resource in the dialog's context and delegates to the String overload.
     */
    public void setButton1(int resId, View.OnClickListener l) {
        setButton1(getContext().getResources().getString(resId), l);
    }

    /**
     * Both setters overwrite the previous label and listener, so a second call replaces the
     * listener rather than adding one.
     */
    public void setButton1(String txtBtn1, View.OnClickListener l) {
        mBtn1.setText(txtBtn1);
        mBtn1Listener = l;
    }

    public void setButton2(int resId, View.OnClickListener l) {
        setButton2(getContext().getResources().getString(resId), l);
    }

    public void setButton2(String txtBtn2, View.OnClickListener l) {
        mBtn2.setText(txtBtn2);
        mBtn2Listener = l;
    }
}
