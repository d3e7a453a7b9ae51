/*
 * Shows a supplied text in a full-screen dialog. The constructor only stores the text. onCreate
 * runs when the dialog is first created; it inflates pay_agreement and puts the text into a
 * TextView that scrolls on its own through ScrollingMovementMethod.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.obrilor.sdk.account.R;

class PayAgreementDialog extends Dialog{
    
    private String mDetailFullInfo = "";
    private TextView mDetailInfoView = null;

    public PayAgreementDialog(Context context, String fullInfo) {
        super(context, R.style.MenuDialog_Fullscreen);
        mDetailFullInfo = fullInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_agreement);
        mDetailInfoView = (TextView)findViewById(R.id.agreement_text);
        mDetailInfoView.setText(mDetailFullInfo);
        mDetailInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
