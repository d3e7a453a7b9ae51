/*
 * Builds a dialog from the same layout as PackageUnlockDialog, filled from ChannelInfo's current
 * package: its description, learning time and audience, plus a button that starts a money payment.
 * The payment activity is chosen the same way as in payByRmb, with request code 0.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.paysdk.ui.PayActivity;

@SuppressLint("ValidFragment")
public class PackageUnlockSuccessDialog extends DialogFragment {

    View rmbPayView;

    TextView cardNumberView;
    TextView learnNumberView;
    TextView customerView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View rootView = inflater.inflate(R.layout.package_unlock_dialog_layout, container);

        TextView descTextView = rootView.findViewById(R.id.tv_desc);
        // No null check is made here, so a current package must exist before this dialog is shown.
        descTextView.setText(ChannelInfo.INSTANCE.getCurrentPackage().description);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.Transparent, R.style.Transparent);
    }

    private void initViews(View rootView) {
        cardNumberView = rootView.findViewById(R.id.tv_card_number);
        learnNumberView = rootView.findViewById(R.id.tv_learn_number);
        customerView = rootView.findViewById(R.id.tv_customer);

        // pay_rmb is looked up in the whole layout rather than in a pay row, so the first match in
        // the layout is used.
        rmbPayView = rootView.findViewById(R.id.pay_rmb);

        rmbPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends the same extras as PackageUnlockDialog.payByRmb except "from". A
                // non-numeric price or objectId throws NumberFormatException.
                intent.putExtra("price", Float.parseFloat(ChannelInfo.INSTANCE.getCurrentPackage().price));
                intent.putExtra("packageId", Integer.parseInt(ChannelInfo.INSTANCE.getCurrentPackage().objectId));
                intent.putExtra("packageName", ChannelInfo.INSTANCE.getCurrentPackage().name);
                if(FunPaySDK.getInstance().isUsingObrilorPay()) {
                    intent.setClass(FunApplication.getApplicationInstance(), PayQrCodeActivity.class);
                }  else {
                    intent.setClass(FunApplication.getApplicationInstance(), PayActivity.class);
                }
                startActivityForResult(intent, 0);
            }
        });

        TextView payTextView = rootView.findViewById(R.id.tv_rmb);
        payTextView.setText(String.format(getResources().getString(R.string.str_unlock_rmb), ChannelInfo.INSTANCE.getCurrentPackage().price));


        // learningTime is passed straight to setText, with no unit appended.
        learnNumberView.setText(ChannelInfo.INSTANCE.getCurrentPackage().learningTime);
        customerView.setText(ChannelInfo.INSTANCE.getCurrentPackage().audience);
    }

    @Override
    public void onResume(){
        super.onResume();

        // The window gets a fixed size of 1034×910 pixels, which replaces the WRAP_CONTENT size
        // set in onCreateView.
        getDialog().getWindow().setLayout(1034, 910);
    }
}
