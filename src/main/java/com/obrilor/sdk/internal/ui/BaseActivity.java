package com.obrilor.sdk.internal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.internal.InnerInstanceHolder;
import com.obrilor.sdk.internal.ui.widget.ProgressDialog;

/**
 * The SDK's own screen. The extra "op" chooses the first fragment: "login" opens the login screen
 * (prefilled with the extra "phone"), "pay" opens the payment for the order in the extra "data".
 */
public class BaseActivity extends FragmentActivity {

    private PayOrderData mData;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InnerInstanceHolder.INSTANCE.getBackground() != 0) {
            findViewById(android.R.id.content).setBackgroundResource(InnerInstanceHolder.INSTANCE.getBackground());
        }
        String op = getIntent().getStringExtra("op");
        mData = (PayOrderData) getIntent().getSerializableExtra("data");
        if ("pay".equals(op)) {
            // A visitor account is asked to bind a phone first; a phone account pays at once.
            UserAccount account = FunSdkHelper.getInstance().funGetDefAccount();
            if (account != null && account.getType() == 0) {
                replaceFragment(new PhoneBoundFragment(mData));
            } else {
                replaceFragment(new PayQrCodeFragment(mData));
            }
        } else {
            replaceFragment(new LoginFragment(getIntent().getStringExtra("phone")));
        }
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    public void showLoading(boolean isShow) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (isShow) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.show();
        }
    }

    /**
     * The phone is bound: the payment goes on with the QR code.
     */
    public void onBoundSuccess() {
        replaceFragment(new PayQrCodeFragment(mData));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (f instanceof PayQrCodeFragment) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                ((PayQrCodeFragment) f).showExitDialog();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                ((PayQrCodeFragment) f).showAgreement();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mData == null
                && InnerInstanceHolder.INSTANCE.getFunLoginCallback() != null) {
            // The login screen is left without logging in.
            InnerInstanceHolder.INSTANCE.getFunLoginCallback().onLoginCancel(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        showLoading(false);
        super.onDestroy();
    }
}
