/*
 * Builds a two-button confirmation dialog on CommonDialog's title-content-two-button layout. It
 * shows a one-character title in the TypefaceUtil font, a content line, and exit and cancel
 * buttons.
 */
package com.obrilor.sdk.internal.ui;

import android.content.Context;
import android.view.View;

import com.obrilor.sdk.account.R;
import com.obrilor.sdk.utils.TypefaceUtil;

class ComfirmDialog extends CommonDialog {

    public ComfirmDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen, COMMON_DIALOG_TITLE1_CONTENT1_BUTTON2);
        init();
    }
    
    private void init(){
        setTitle1("\ue6fc", TypefaceUtil.getFont(getContext()),
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_90px),
                getContext().getResources().getColor(R.color.dialog_title_icon_color));
        setContent(R.string.content_pay_comfirm_exitdlg, getContext().getResources().getDimensionPixelSize(R.dimen.dimen_44px));
        setButton1(R.string.exit, null);
        setButton2(R.string.cancel, null);
    }
    
    /**
     * Replaces both button listeners and keeps the same labels. CommonDialog dismisses itself
     * after either listener runs, so a null listener just closes the dialog.
     */
    public void setOnClickListener(View.OnClickListener btn1, View.OnClickListener btn2){
        setButton1(R.string.exit, btn1);
        setButton2(R.string.cancel, btn2);
    }
}
