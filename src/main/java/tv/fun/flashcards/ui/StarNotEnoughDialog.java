/*
 * Dialog that shows the user's star score and a package price, and offers to unlock by paying
 * money or to go back. Paying opens one of two payment activities from this fragment, so the
 * result returns to this fragment's onActivityResult. Result code 1 tells the host activity, cast
 * to PackageUnlockDialog.Callback, that the package is unlocked, then closes the dialog.
 * Cancelling reports a stat and dismisses.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import tv.fun.flashcards.R;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.paysdk.ui.PayActivity;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.StatReporter;

@SuppressLint("ValidFragment")
public class StarNotEnoughDialog extends DialogFragment {

    View payButton;
    View backButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A ColorDrawable of 0 makes the window background transparent. The wrap-content size set
        // here is replaced with fixed dimensions in onResume.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        View root = inflater.inflate(R.layout.star_noenough_dialog_layout, container);
        bindViews(root);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style to apply.
        setStyle(R.style.Transparent, R.style.Transparent);
    }

    private void bindViews(View root) {

        payButton = root.findViewById(R.id.pay_rmb);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //    stat
                StatReporter.reportUnlockByRmb(ChannelInfo.INSTANCE.getReportId(), ChannelInfo.INSTANCE.getReportFrom());
                startPayment();
            }
        });


        TextView rmbAmount = (TextView) root.findViewById(R.id.tv_rmb);
        // The package price string is inserted into the localized format. startPayment later
        // parses the same string as a float.
        rmbAmount.setText(String.format(getResources().getString(R.string.str_unlock_rmb), ChannelInfo.INSTANCE.getPackageInfo().price));

        backButton = root.findViewById(R.id.ll_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                //    stat
                StatReporter.reportUnlockCancel(ChannelInfo.INSTANCE.getReportId(), ChannelInfo.INSTANCE.getReportFrom());
            }
        });

        TextView starAmount = (TextView) root.findViewById(R.id.tv_star_amount);

        PersonalCenter mPersonalCenter = ChannelInfo.INSTANCE.getPersonalCenter();
        // A missing personal center shows a score of 0, giving " × 0".
        starAmount.setText(" × "+ (mPersonalCenter == null ? 0 : mPersonalCenter.getScore()));

    }

    public void startPayment() {
        Intent intent = new Intent();
        // Price and objectId are held as strings and parsed here. A non-numeric value throws
        // NumberFormatException before any activity is started.
        intent.putExtra("price", Float.parseFloat(ChannelInfo.INSTANCE.getPackageInfo().price));
        intent.putExtra("packageId", Integer.parseInt(ChannelInfo.INSTANCE.getPackageInfo().objectId));
        intent.putExtra("packageName", ChannelInfo.INSTANCE.getPackageInfo().name);
        // FunPaySDK decides which payment screen is used: the QR-code activity or the pay SDK's
        // own activity.
        if (FunPaySDK.getInstance().isUsingObrilorPay()) {
            intent.setClass(FunApplication.getApplicationInstance(), PayQrCodeActivity.class);
        } else {
            intent.setClass(FunApplication.getApplicationInstance(), PayActivity.class);
        }
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with request code 0.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Resources res = FunApplication.getApplicationInstance().getResources();

        // Runs on every resume and fixes the window to the two dimension resources, replacing the
        // wrap-content layout from onCreateView.
        getDialog().getWindow().setLayout(res.getDimensionPixelSize(R.dimen.dimen_1034px), res.getDimensionPixelSize(R.dimen.dimen_512px));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(StarNotEnoughDialog.class.getSimpleName(), "onActivityResult, pay resultCode:" + resultCode);
        // Only resultCode is checked; requestCode is ignored. Code 1 casts the host activity,
        // which throws ClassCastException if it does not implement the callback. Code 0 only logs,
        // and the dialog stays open for another try.
        switch (resultCode) {
            case 1:
                ((PackageUnlockDialog.Callback) getActivity()).onPackageUnlocked(ChannelInfo.INSTANCE.getUnlockedPackage());
                dismiss();
                break;
            case 0:
                // 支付失败或者取消才走这里
                Log.v(StarNotEnoughDialog.class.getSimpleName(), "pay failed or cancelld!");
                break;
            default:
                break;
        }
    }
}
