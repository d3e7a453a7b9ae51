/*
 * Provides a reusable two-button dialog whose layout and widgets depend on a style code given once
 * at construction. The constructor picks the layout, then initWidgets binds the title, content and
 * button views and registers the dialog itself as their click handler. The setters then fill in
 * text and store listeners. On a click, onClick picks the stored listener for that button, runs it
 * and dismisses the dialog. Only styles 2 and 5 pick a layout and find views, so the setters that
 * touch a view need one of those two styles.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrilor.sdk.account.R;

class CommonDialog extends Dialog implements View.OnClickListener {

    public static final int COMMON_DIALOG_TITLE1_BUTTON1 = 0;
    public static final int COMMON_DIALOG_TITLE1_CONTENT1_BUTTON1 = 1;
    public static final int COMMON_DIALOG_TITLE1_CONTENT1_BUTTON2 = 2;
    public static final int COMMON_DIALOG_TITLE1_CONTENT2_BUTTON2 = 3;
    public static final int COMMON_DIALOG_TITLE2_BUTTON2 = 4;
    public static final int COMMON_DIALOG_TITLE2_CONTENT1_BUTTON2 = 5;

    private TextView mTxtTitle1;
    private TextView mTxtTitle2;
    private TextView mTxtContent;
    private Button mBtn1;
    private Button mBtn2;
    private View.OnClickListener mBtn1Listener;
    private View.OnClickListener mBtn2Listener;

    public CommonDialog(Context context, int theme, int style) {
        super(context, theme);

        // This must run before setContentView, because window features can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(style == COMMON_DIALOG_TITLE2_CONTENT1_BUTTON2) {
            setContentView(R.layout.common_dialog2);
        } else if(style == COMMON_DIALOG_TITLE1_CONTENT1_BUTTON2){
            setContentView(R.layout.common_dialog3);
        }

        initWidgets(style);
    }

    /**
     * Style 5 uses the dialog_title1/dialog_title2 and confirm1/confirm2 ids, while style 2 uses
     * dialog_title, confirm and cancel. In style 2 mTxtTitle2 stays null, so setTitle2 needs style
     * 5.
     */
    private void initWidgets(int style) {
        if(style == COMMON_DIALOG_TITLE2_CONTENT1_BUTTON2) {
            mTxtTitle1 = (TextView) findViewById(R.id.dialog_title1);
            mTxtTitle2 = (TextView) findViewById(R.id.dialog_title2);
            mTxtContent = (TextView) findViewById(R.id.dialog_content);
            mBtn1 = (Button) findViewById(R.id.dialog_btn_confirm1);
            mBtn1.setOnClickListener(this);
            mBtn2 = (Button) findViewById(R.id.dialog_btn_confirm2);
            mBtn2.setOnClickListener(this);
        }else if(style == COMMON_DIALOG_TITLE1_CONTENT1_BUTTON2){
            mTxtTitle1 = (TextView) findViewById(R.id.dialog_title);
            mTxtContent = (TextView) findViewById(R.id.dialog_content);
            mBtn1 = (Button) findViewById(R.id.dialog_btn_confirm);
            mBtn1.setOnClickListener(this);
            mBtn2 = (Button) findViewById(R.id.dialog_btn_cancel);
            mBtn2.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Second-button ids go to the second listener, everything else to the first
        View.OnClickListener l;
        // For example, a click on dialog_btn_cancel in style 2 matches none of the first-button
        // ids and does match the cancel id, so mBtn2Listener runs.
        if (id != R.id.dialog_btn_confirm1 && id != R.id.dialog_btn_confirm
                && (id == R.id.dialog_btn_confirm2 || id == R.id.dialog_btn_cancel)) {
            l = mBtn2Listener;
        } else {
            l = mBtn1Listener;
        }
        if (l != null) {
            l.onClick(v);
        }
        // Dismissal follows every click whether or not a listener was set, so listeners need not
        // close the dialog themselves.
        dismiss();
    }

    public void setButton1(int resId, View.OnClickListener l) {
        setButton1(getContext().getResources().getString(resId), l);
    }

    public void setButton1(String txtBtn1, View.OnClickListener l) {
        mBtn1.setText(txtBtn1);
        mBtn1Listener = l;
    }

    public void setButton2(int resId, View.OnClickListener l) {
        setButton2(getContext().getResources().getString(resId), l);
    }

    /**
     * The listener is stored even when no second button was found.
     */
    public void setButton2(String txtBtn2, View.OnClickListener l) {
        if (mBtn2 != null)
            mBtn2.setText(txtBtn2);
        mBtn2Listener = l;
    }

    public void setContent(int resId) {
        setContent(getContext().getResources().getString(resId), 0);
    }

    public void setContent(int resId, int txtSize) {
        setContent(getContext().getResources().getString(resId), txtSize);
    }

    /**
     * A txtSize of 0 keeps the layout's size. Any other value is taken as pixels, which is what
     * getDimensionPixelSize returns.
     */
    public void setContent(String content, int txtSize) {
        if (mTxtContent != null) {
            mTxtContent.setText(content);
        }
        if (txtSize != 0) {
            mTxtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        }
    }

    public void setTitle1(int resId) {
        setTitle1(getContext().getResources().getString(resId), null, 0, 0);
    }

    public void setTitle1(int resId, Typeface font, int textSize, int textColor) {
        setTitle1(getContext().getResources().getString(resId), font, textSize, textColor);
    }

    /**
     * Zero for textSize or textColor and null for font mean leave unchanged, so setTitle1(resId)
     * only changes the text. A color value of 0 can't be applied this way.
     */
    public void setTitle1(String title1, Typeface font, int textSize, int textColor) {
        mTxtTitle1.setText(title1);
        if (font != null) {
            mTxtTitle1.setTypeface(font);
        }
        if (textSize != 0) {
            mTxtTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColor != 0) {
            mTxtTitle1.setTextColor(textColor);
        }
    }

    public void setTitle2(int resId) {
        setTitle2(getContext().getResources().getString(resId));
    }

    public void setTitle2(String content) {
        mTxtTitle2.setText(content);
    }
}
