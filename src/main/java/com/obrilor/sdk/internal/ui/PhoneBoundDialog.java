/*
 * Preconfigures CommonDialog's style 5 layout with two titles, content and two labelled buttons
 * from string resources. init sets null listeners, so either button only dismisses the dialog
 * until setOnClickListener replaces both listeners and keeps the same labels.
 */
package com.obrilor.sdk.internal.ui;

import android.content.Context;
import android.view.View;

import com.obrilor.sdk.account.R;

class PhoneBoundDialog extends CommonDialog {

    public PhoneBoundDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen, COMMON_DIALOG_TITLE2_CONTENT1_BUTTON2);
        init();
    }
    
    private void init(){
        setTitle1(R.string.phone_bound_title1);
        setTitle2(R.string.phone_bound_title2);
        setContent(R.string.phone_bound_content);
        setButton1(R.string.phone_bound_btn1, null);
        setButton2(R.string.phone_bound_btn2, null);
    }
    
    public void setOnClickListener(View.OnClickListener btn1, View.OnClickListener btn2){
        setButton1(R.string.phone_bound_btn1, btn1);
        setButton2(R.string.phone_bound_btn2, btn2);
    }
}
