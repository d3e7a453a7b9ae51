/*
 * Account screen showing the current account name and star score, with entries to explain how to
 * earn stars and to switch account. onCreate binds views and listeners, then shows the name and
 * the cached score, then asks TaskManager for fresh personal-centre data. The result reaches the
 * UI through runOnUiThread and is written back to ChannelInfo as the new cached copy. Switching
 * account goes through a dialog and LoginHelper, and a successful login repeats both fill steps
 * through loginCallback.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.callback.IFunLoginCallback;

import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.api.TaskManager;
import tv.fun.flashcards.api.response.PersonalCenterResponse;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.FunToast;

public class AccountDetailActivty extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    BackgroundSurfaceView backgroundView;
    private RelativeLayout getStarLayout;
    private RelativeLayout loginLayout;
    private TextView accountText;
    private TextView starsText;
    private String tag = "PersonalCenterActivty";
    private Context context;
    private int requestCode = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail_layout);
        context = this;
        // Only binds views and attaches click and focus listeners; it has to come first because
        // the next two calls write into accountText and starsText.
        registerActivityReceiver();
        inflateProgressView();
        inflateOfflineView();
        backgroundView = (BackgroundSurfaceView) findViewById(R.id.sv_background);

    }

    /**
     * Fetches the personal-centre data; the callback's result is applied on the UI thread because
     * view updates are only made there.
     */
    private void inflateOfflineView(){
        TaskManager.getInstance().setContext(AccountDetailActivty.this);
        TaskManager.getInstance().fetchPersonalCenter(null, new Callback<PersonalCenterResponse>() {

            @Override
            public void onSuccess(final PersonalCenterResponse response) {
                // The list is only logged.
                List list = response.getPersonalCenter().getHistory();
                if ( list != null && list.size() > 0 ){
                    Log.v(tag, "response,history count:" + list.size());
                }else{
                    Log.v(tag, "response:history is empty!!!!");
                }
                // The response may arrive off the main thread, so the score update is posted to
                // the UI thread.
                AccountDetailActivty.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showScore(response.getPersonalCenter());
                    }
                });

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });

    }



    /**
     * Name defaults to the MAC-based account id and is replaced by the user name only when
     * LoginHelper holds an account whose user type is 1.
     */
    private void inflateProgressView(){
        String accountName = MacAccount.INSTANCE.getAccountId(this);
        if ( null != LoginHelper.INSTANCE.getFunAccount() && 1 == LoginHelper.INSTANCE.getFunAccount().getFunUserType())
        {
            accountName = LoginHelper.INSTANCE.getFunAccount().getFunUserName();
        }
        accountText.setText(accountName);

        // The cached copy is shown at once so a score appears before the network reply; a null
        // cache leaves the text unchanged.
        PersonalCenter info = ChannelInfo.INSTANCE.getPersonalCenter();
        showScore(info);
    }

    private void registerActivityReceiver(){
        accountText = (TextView)findViewById(R.id.tv_account);
        starsText = (TextView)findViewById(R.id.tv_stars);

        getStarLayout = (RelativeLayout)findViewById(R.id.getStar);
        getStarLayout.setOnClickListener(this);
        getStarLayout.setOnFocusChangeListener(this);

        loginLayout = (RelativeLayout)findViewById(R.id.login);
        loginLayout.setOnClickListener(this);
        loginLayout.setOnFocusChangeListener(this);
    }

    @SuppressLint("StringFormatMatches")
    private void showScore(PersonalCenter personalCenter){
        if ( null == personalCenter )
            return;

        // A score of 12 is shown as " × 12", the multiplication sign following a star icon in the
        // layout.
        String starsStr = " \u00D7 " + personalCenter.getScore();
        starsText.setText(starsStr);

        // Storing the shown data makes it the cached value that inflateProgressView reads next
        // time.
        ChannelInfo.INSTANCE.setPersonalCenter(personalCenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BackgroundManager.getInstance().attachBackground(backgroundView, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundManager.getInstance().attachBackground(backgroundView, -1);
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.getStar:
                showGetStarDialog();
                break;
            case R.id.login: {
                // On the channel DeviceUtil2 reports, account switching is blocked with a toast;
                // elsewhere the account-change dialog opens.
                if (DeviceUtil2.isFunChannel()) {
                    FunToast.makeText(getApplicationContext(),getString(R.string.str_cannot_login), Toast.LENGTH_LONG).show();
                }else{
                    unregisterActivityReceiver();
                }
                // Reported whenever the login entry is clicked, in either branch.
                StatReporter.report("18");
                break;
            }
            default:break;
        }
    }

    private void unregisterActivityReceiver(){
        new ChangeAccountDialog(this,R.style.TestResultdialog).show();
    }

    private void showGetStarDialog(){
        Dialog getstarDialog = new GetStarDialog(this,R.style.TestResultdialog);
        // Only cancelling the dialog closes this screen; a plain dismiss, such as clicking its
        // panel, does not fire this listener and leaves the screen open.
        getstarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AccountDetailActivty.this.finish();
            }
        });
        getstarDialog.show();
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        View tv_getStar = v.findViewById(R.id.tv_getStar);
        if (tv_getStar != null)
            tv_getStar.setSelected(hasFocus);
        View tv_login = v.findViewById(R.id.tv_login);
        if (tv_login != null)
            tv_login .setSelected(hasFocus);
    }

    /**
     * Explains how to earn stars; clicking the panel or releasing back closes it.
     */
    class GetStarDialog extends Dialog{
        Context context;
        public GetStarDialog(@NonNull Context context, int resId) {
            super(context,resId);
            this.context = context;
            setContentView(R.layout.getstardesc_dialog_layout);
            View starDesc = (View) findViewById(R.id.ll_start);
            starDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetStarDialog.this.dismiss();
                }
            });

            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on the release of a non-repeated back press, so a held key does
                    // not close it more than once; returning false still lets the dialog run its
                    // own back handling.
                    if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });

        }
    }

    /**
     * Offers two ways to sign in: a user account, or the default account tied to the device.
     */
    class ChangeAccountDialog extends Dialog implements View.OnClickListener{
        Context context;

        public ChangeAccountDialog(@NonNull final Context context, int resId) {
            super(context, resId);
            this.context = context;
            setContentView(R.layout.account_change_dialog);

            TextView desc = (TextView) findViewById(R.id.tv_desc);
            desc.setText(R.string.str_account_change_desc);

            View obrilorView = (View) findViewById(R.id.obrilor_account);
            // Both options reuse one row layout, so each title is found inside its own row rather
            // than from the dialog root.
            TextView tvFunAcc = (TextView) obrilorView.findViewById(R.id.tv_title);
            tvFunAcc.setText(R.string.str_account_obrilor);
            obrilorView.setOnClickListener(this);

            View defaultAcountView = (View) findViewById(R.id.default_account);
            TextView tvDefaultAcc = (TextView) defaultAcountView.findViewById(R.id.tv_title);
            tvDefaultAcc.setText(R.string.str_account_mac);
            defaultAcountView.setOnClickListener(this);

            // Without a device id the default-account option is hidden, leaving only user-account
            // login.
            if (TextUtils.isEmpty(AppUtils.getDeviceId())) {
                defaultAcountView.setVisibility(View.GONE);
            }

            setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                    }

                    return false;
                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.obrilor_account:
                    // The dialog closes at once; the login result arrives later through
                    // loginCallback.
                    LoginHelper.INSTANCE.loginWithUserAccount(loginCallback);
                    dismiss();
                    break;
                case R.id.default_account:
                    // Visitor login is skipped when the MAC account is already active, so choosing
                    // it then just closes the dialog.
                    if ( !LoginHelper.INSTANCE.isMacAccount()) {
                        LoginHelper.INSTANCE.loginVisitor(loginCallback);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On success both fill steps run again on the UI thread, so the name and score reflect the new
     * account; cancel and failure leave the screen as it was.
     */
    IFunLoginCallback loginCallback = new IFunLoginCallback() {
        @Override
        public void onLoginSuccess(GameAccount gameAccount) {
            AccountDetailActivty.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inflateProgressView();
                    inflateOfflineView();
                }
            });
        }

        @Override
        public void onLoginCancel(int i) {

        }

        @Override
        public void onLoginFailed(int i, String s) {

        }
    };
}
