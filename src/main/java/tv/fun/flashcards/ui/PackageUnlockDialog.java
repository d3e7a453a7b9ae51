/*
 * Shows the details of the package held by ChannelInfo's current package and offers up to three
 * ways to unlock it: paying money in a payment activity, spending stars through a network request,
 * or opening UpPackageActivity. The package's payType decides which row of pay buttons is visible.
 * Activity results come back to onActivityResult, and star results come back to the request
 * callback. On success both paths mark the package unlocked, pass its id to the host activity
 * through Callback, show a toast and dismiss. Dismissing notifies dismissListener and cancels any
 * pending star request.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tv.fun.flashcards.R;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.request.TripleRequest;
import tv.fun.flashcards.api.response.UnlockPackageResponse;
import tv.fun.flashcards.bean.CategoryCardItemBean;
import tv.fun.flashcards.util.AnimationHelper;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.paysdk.ui.PayActivity;
import tv.fun.flashcards.widgets.FunToast;

@SuppressLint("ValidFragment")
public class PackageUnlockDialog extends DialogFragment {

    View rmbPayView;
    View starPayView;
    View backView;

    /**
     * Its dismiss() is called from onDismiss, so setDismissListener must be called before this
     * dialog can be dismissed.
     */
    DialogInterface dismissListener;

    TextView cardNumberView;
    TextView learnNumberView;
    TextView customerView;
    ImageView iconView;
    private Button upPackageButton;
    /**
     * Set to true when payType is "2". It chooses which button gets focus and how a
     * not-enough-stars failure is shown.
     */
    boolean starOnly = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window lets only the layout draw. The WRAP_CONTENT size set here is
        // replaced by the fixed width and height set in onResume.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View rootView = inflater.inflate(R.layout.package_unlock_dialog_layout, container);

        TextView descTextView = rootView.findViewById(R.id.tv_desc);

        // Without a current package the description keeps its layout text, and initViews schedules
        // a dismiss.
        if(ChannelInfo.INSTANCE.getCurrentPackage() != null) {
            descTextView.setText(ChannelInfo.INSTANCE.getCurrentPackage().description);
        }

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.Transparent, R.style.Transparent);
    }

    public void setDismissListener(DialogInterface listener){
        dismissListener = listener;
    }

    private void initViews(View rootView) {
        iconView = rootView.findViewById(R.id.icon);
        cardNumberView = rootView.findViewById(R.id.tv_card_number);
        learnNumberView = rootView.findViewById(R.id.tv_learn_number);
        customerView = rootView.findViewById(R.id.tv_customer);

        CategoryCardItemBean packageBean = ChannelInfo.INSTANCE.getCurrentPackage();
        // The dismiss is posted to the view's queue, so it runs once the view is attached instead
        // of during onCreateView. The early return skips every view setup that reads the package.
        if(packageBean == null) {
            iconView.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("PackageUnlockDialog", "DatabaseHelper.INSTANCE.getCurPackageBean()==null return");
                    dismiss();
                }
            });
            return;
        }

        TVImageloader.getInstance().loadGlideImage(iconView, packageBean.image);

        // Each count is shown with a unit string resource appended.
        cardNumberView.setText(packageBean.cardNum + getResources().getString(R.string.str_zhang));
        learnNumberView.setText(packageBean.learningTime + getResources().getString(R.string.str_fen));
        customerView.setText(packageBean.audience);

        upPackageButton = rootView.findViewById(R.id.up_package);
        upPackageButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnimationHelper.INSANCE.zoomViewByFlag(upPackageButton, hasFocus);
            }
        });

        // UpPackageActivity is started for a result with request code 0. Its result reaches
        // onActivityResult, which treats result code 1 as an unlock, the same as a payment.
        upPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("topicid", ChannelInfo.INSTANCE.getCurTopicId());
                intent.setClass(getActivity(), UpPackageActivity.class);
                startActivityForResult(intent, 0);
                StatReporter.report("13");
            }
        });
        initPayButtons(rootView);
    }

    /**
     * A payType of "1" (compared case-insensitively) shows the money-only row, and "2" shows the
     * star-only row. Any other value shows the combined row. Buttons are looked up inside the
     * chosen row, so a button that row lacks is null and is skipped. For example, payType "2"
     * gives focus to pay_star, if that row contains it.
     */
    private void initPayButtons(View rootView){
        View payView = null;
        CategoryCardItemBean cardBean = ChannelInfo.INSTANCE.getCurrentPackage();
        if(cardBean.payType.equalsIgnoreCase("1")){
            payView = rootView.findViewById(R.id.button_list_rmb_only);
        }else if(cardBean.payType.equalsIgnoreCase("2")){
            payView = rootView.findViewById(R.id.button_list_star_only);
            starOnly = true;
        }else{
            payView = rootView.findViewById(R.id.button_list);
        }

        payView.setVisibility(View.VISIBLE);
        rmbPayView = payView.findViewById(R.id.pay_rmb);
        if(rmbPayView != null) {
            // The money button takes the first focus when it exists. In star-only mode the star
            // button requests focus after it.
            rmbPayView.requestFocus();

            rmbPayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside the fun channel, a user still on the default account id is asked to
                    // create an account instead of paying. On the fun channel, payment starts
                    // directly.
                    if(!DeviceUtil2.isFunChannel() && LoginHelper.INSTANCE.isDefaultAccountId()) {
                        LoginHelper.INSTANCE.showCreateAccountDialog(getActivity());
                    } else {
                        payByRmb();
                    }
                }
            });

            TextView payTextView = payView.findViewById(R.id.tv_rmb);
            // The package's price string is formatted into the unlock label.
            payTextView.setText(String.format(getResources().getString(R.string.str_unlock_rmb), ChannelInfo.INSTANCE.getCurrentPackage().price));
        }

        starPayView = payView.findViewById(R.id.pay_star);
        if(starPayView != null) {
            if(starOnly) {
                starPayView.requestFocus();
            }
            starPayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if(!DeviceUtil2.isFunChannel() && LoginHelper.INSTANCE.isDefaultAccountId()) {
                            LoginHelper.INSTANCE.showCreateAccountDialog(getActivity());
                        } else {
                            payByStar();
                            StatReporter.reportUnlockByStar(ChannelInfo.INSTANCE.getCategoryId(), ChannelInfo.INSTANCE.getSubjectId());
                        }
                }
            });

            TextView payTextView = payView.findViewById(R.id.tv_star);
            payTextView.setText(String.format(getResources().getString(R.string.str_unlock_star), ChannelInfo.INSTANCE.getCurrentPackage().virtualCurrencies));
        }

        backView = payView.findViewById(R.id.ll_back);
        if(backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    PackageUnlockDialog.this.dismiss();
                    StatReporter.reportUnlockCancel(ChannelInfo.INSTANCE.getCategoryId(), ChannelInfo.INSTANCE.getSubjectId());
                }
            });
        }

    }

    /**
     * The request is tagged "unlockPackageByStar", the same tag onDismiss cancels. Its callback
     * can arrive off the UI thread, so UI work goes through runOnUiThread.
     */
    private void payByStar() {
        CategoryCardItemBean bean = ChannelInfo.INSTANCE.getCurrentPackage();

        TripleRequest request = new TripleRequest("unlockPackageByStar", bean.objectId, bean.name, bean.virtualCurrencies);
        TaskManager.getInstance().fetchUnlockPackage(request, new tv.fun.flashcards.api.Callback<UnlockPackageResponse>() {
            @Override
            public void onSuccess(UnlockPackageResponse o) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The package is marked unlocked before getUnlockedPackageId is read, so
                        // the host receives the id of the package just unlocked.
                        ChannelInfo.INSTANCE.markPackageUnlocked();
                        // The stars left are asked again for the screens that show them.
                        ChannelInfo.INSTANCE.refresh();
                        ((PackageUnlockDialog.Callback) getActivity()).onPackageUnlocked(ChannelInfo.INSTANCE.getUnlockedPackageId());
                        showPaySuccessToast();
                        PackageUnlockDialog.this.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(int errCode, String desc) {
                Log.v("PackageUnlockDialog", "onFailure errCode:"+errCode);
                // Codes 400–403, 801, 803 and any unlisted code only log, and the dialog stays
                // open. Code 805 shows a toast in star-only mode, otherwise it shows
                // StarNotEnoughDialog, and in both cases this dialog is dismissed.
                switch(errCode){
                    case 400:
                    case 401:
                    case 402:
                    case 403:
                    case 801:
                    case 803:
                        break;
                    case 805:
                       getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(starOnly && getActivity()!=null){
                                    FunToast.makeText(FunApplication.getApplicationInstance(), R.string.str_star_notenough2, Toast.LENGTH_LONG).show();
                                }else {
                                    showStarNotEnoughDialog();
                                }
                            }
                        });
                        // This dismiss runs on the callback's thread right after the UI work is
                        // posted, so the dialog can already be closed when that work runs.
                        PackageUnlockDialog.this.dismiss();
                        break;
                    default:

                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListener.dismiss();
        // A dismissed dialog still cancels the star request by its tag, so a request started by
        // payByStar does not outlive the dialog through TaskManager.
        TaskManager.getInstance().cancel("unlockPackageByStar");
    }

    private void showPaySuccessToast() {
        FunToast.makeText(getContext(), R.string.pay_success, 0).show();
    }

    /**
     * The host activity must implement this. Each use casts getActivity(), which throws
     * ClassCastException if the host does not.
     */
    public interface Callback {
        void onPackageUnlocked(int packageId);
        void showDialog(DialogFragment dialog);
    }

    private void showStarNotEnoughDialog() {
        StarNotEnoughDialog desc = new StarNotEnoughDialog();
        // The new dialog is shown through the fragment manager and is also handed to the host via
        // showDialog.
        desc.show(getFragmentManager(), "desc dialog");
        ((PackageUnlockDialog.Callback) getActivity()).showDialog(desc);
    }

    /**
     * The price and objectId strings are parsed into a float and an int, so a non-numeric value
     * throws NumberFormatException. For example, a price of "9.9" is sent as 9.9f. The pay
     * activity is chosen by isUsingObrilorPay, and its result returns to onActivityResult.
     */
    public void payByRmb() {

        Intent intent = new Intent();
        intent.putExtra("from",1);
        intent.putExtra("price", Float.parseFloat(ChannelInfo.INSTANCE.getCurrentPackage().price));
        intent.putExtra("packageId", Integer.parseInt(ChannelInfo.INSTANCE.getCurrentPackage().objectId));
        intent.putExtra("packageName", ChannelInfo.INSTANCE.getCurrentPackage().name);
        if(FunPaySDK.getInstance().isUsingObrilorPay()) {
            intent.setClass(FunApplication.getApplicationInstance(), PayQrCodeActivity.class);
        }  else {
            intent.setClass(FunApplication.getApplicationInstance(), PayActivity.class);
        }
        startActivityForResult(intent, 0);
        StatReporter.reportUnlockByRmb(ChannelInfo.INSTANCE.getCategoryId(), ChannelInfo.INSTANCE.getSubjectId());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sets the width from a dimension resource and the height to the full display height.
        getDialog().getWindow().setLayout(
                getResources().getDimensionPixelSize(R.dimen.dimen_1920px),
                getDialog().getWindow().getWindowManager().getDefaultDisplay().getHeight());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("PackageUnlockDialog", "onActivityResult, pay resultCode:" + resultCode);
        // requestCode is not checked, so results from UpPackageActivity and from the pay
        // activities are handled alike. Result code 1 unlocks, and 0 or any other code only logs.
        switch(resultCode){
            case 0: //failed
                Log.v("PackageUnlockDialog", "pay failed or cancelld!");
                break;
            case 1: //success
                ChannelInfo.INSTANCE.markPackageUnlocked();
                ((PackageUnlockDialog.Callback) getActivity()).onPackageUnlocked(ChannelInfo.INSTANCE.getUnlockedPackageId());
                showPaySuccessToast();
                PackageUnlockDialog.this.dismiss();
                break;
            default:
                break;
        }
    }
}
