/*
 * Runs a phone-and-password login screen inside a BaseActivity host. onCreateView inflates the
 * layout, and initViews wires up the fields and buttons. onClick routes to login, registration or
 * password recovery; the latter two swap in a RegisterFragment. doLogin checks the network and
 * input lengths, shows the host's loading state and calls ISdkInterfaceImpl.login. Its callback
 * hands the outcome to onLoginFailed or onLoginSuccess, which move to the UI thread, notify the
 * login callback held by InnerInstanceHolder, hide loading and show a toast. Every path that casts
 * getActivity() needs the host to be a BaseActivity.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.GameAccount;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.InnerInstanceHolder;
import com.obrilor.sdk.internal.bean.request.LoginRequest;
import tv.fun.flashcards.paysdk.http.response.Common2Response;
import com.obrilor.sdk.internal.task.ISdkInterfaceImpl;
import com.obrilor.sdk.util2.DeviceBrand;
import com.obrilor.sdk.util2.NetworkUtils;
import com.obrilor.sdk.utils.ReportHelper;
import com.obrilor.sdk.utils.SystemPropertyUtil;
import com.obrilor.sdk.utils.Utils;

import java.util.Locale;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LoginFragment";

    private EditText mUserNameView;
    private EditText mPwdView;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private Button mPwdForgetBtn;
    /**
     * Name to prefill into the username field. Null or empty leaves the field as the layout has
     * it.
     */
    private String userName;

    public LoginFragment() {
        this(null);
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so a name passed here
     * is not restored after recreation.
     */
    public LoginFragment(String name) {
        userName = name;
    }

    private void doLogin() {
        // This is reported on every login press, before any check, so attempts that fail
        // validation are counted too.
        ReportHelper.reportLogin(getActivity(), mUserNameView.getText().toString(),
                3);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.toast_invalid_network,
                    Toast.LENGTH_SHORT).show();
            Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_network) );
        } else {
            // This local userName shadows the field, so the request uses what is typed now rather
            // than the prefilled name.
            String userName = mUserNameView.getText().toString();
            String password = mPwdView.getText().toString();
            // The checks run in order and stop at the first failure, each showing its own toast:
            // phone length first, then password length.
            if (!Utils.isPhoneLenValid(userName)) {
                Toast.makeText(getActivity(), R.string.toast_invalid_login_phone,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_login_phone) );
            } else if (!Utils.isPwdLenValid(password)) {
                Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_register_pwd) );
            } else {
                ((BaseActivity) getActivity()).showLoading(true);
                // Only this branch shows loading, and the failure and success handlers are what
                // hide it again.
                ISdkInterfaceImpl.getInstance().login(
                        new LoginRequest(LoginRequest.TYPE_PWD,
                                userName,
                                password, null),
                        new IRequestCallback<Common2Response>() {
                            @Override
                            public void onFailure(int err, String msg) {
                                onLoginFailed(err, msg);
                                // The fragment may be detached by the time the response arrives,
                                // so the report is skipped when there is no activity. The username
                                // is read again here, at callback time.
                                if(null != getActivity()) {
                                    ReportHelper.reportLoginFailed(getActivity(), mUserNameView.getText().toString(),
                                            3, err);
                                }
                            }

                            @Override
                            public void onSuccess(Common2Response result) {
                                onLoginSuccess(result);
                                if(null != getActivity()) {
                                    ReportHelper.reportLoginSuccess(getActivity(), mUserNameView.getText().toString(),
                                            3);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Passes the current username text along to the RegisterFragment that replaces this one.
     */
    private void doPwdForget() {
        ((BaseActivity) getActivity()).replaceFragment(new RegisterFragment(
                3, mUserNameView.getText().toString()));
    }

    private void doRegister() {
        ((BaseActivity) getActivity()).replaceFragment(new RegisterFragment(
                1));
    }

    private void initViews(View rootView) {
        mUserNameView = (EditText) rootView.findViewById(R.id.edittext_username);
        mPwdView = (EditText) rootView.findViewById(R.id.edittext_password);
        mLoginBtn = (Button) rootView.findViewById(R.id.login);
        mRegisterBtn = (Button) rootView.findViewById(R.id.register);
        mPwdForgetBtn = (Button) rootView.findViewById(R.id.pwd_forget);
        TextView tv = (TextView)rootView.findViewById(R.id.setting_subtitle);
        // The brand comes from a system property and is lowercased with the default locale. A
        // match on any of the three substrings clears the subtitle. Otherwise the subtitle
        // resource is set only when Utils.isFunTVPlatform is true and DeviceBrand's brand contains
        // the checked string. In every other case the layout's text stays.
        String brands = SystemPropertyUtil.getSystemProperty("ro.build.brand");
        if(brands != null && (brands.toLowerCase(Locale.getDefault()).contains("cvte")
                || brands.toLowerCase(Locale.getDefault()).contains("cultraview")
                || brands.toLowerCase(Locale.getDefault()).contains("toptech"))){
            tv.setText("");
        }else if (Utils.isFunTVPlatform(getActivity())) {
            String brand = DeviceBrand.getBrand(getActivity());
            if(brand != null && brand.contains("obrilor")){
                tv.setText(R.string.label_login_subtitle_fun);
            }
        }
        Resources res = getResources();
        // Hints get their own size through a span. AbsoluteSizeSpan with dip false takes txtSize
        // as pixels, and covering 0 to length sizes the whole hint without changing typed text.
        int txtSize = res.getDimensionPixelSize(R.dimen.common_32px_text_size);
        SpannableString string = new SpannableString(
                res.getString(R.string.hint_login_input_username));
        string.setSpan(new AbsoluteSizeSpan(txtSize, false), 0, string.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUserNameView.setHint(new SpannedString(string));
        string = new SpannableString(res.getString(R.string.hint_input_password));
        string.setSpan(new AbsoluteSizeSpan(txtSize, false), 0, string.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPwdView.setHint(new SpannedString(string));
        if (!TextUtils.isEmpty(userName)) {
            mUserNameView.setText(userName);
        }
        // Focus starts on the username field whether or not a name was prefilled.
        mUserNameView.requestFocus();
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mPwdForgetBtn.setOnClickListener(this);
    }

    /**
     * The activity is checked twice, once before posting and again inside run, because the
     * fragment can detach between the two.
     */
    private void onLoginFailed(final int err, final String msg) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "onLoginFailed, getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK-wide callback is notified before the second activity check, so it still
                // hears of the failure when the screen is gone.
                if (InnerInstanceHolder.INSTANCE.getFunLoginCallback() != null) {
                    InnerInstanceHolder.INSTANCE.getFunLoginCallback().onLoginFailed(err, msg);
                }

                Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "onLoginFailed, run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) activity).showLoading(false);

                int resId = R.string.toast_login_failed;
                // Codes 1403 and 1304 pick their own messages. Any other code, such as 500, falls
                // back to toast_login_failed.
                if (err == 1403) {
                    resId = R.string.toast_login_failed_unregister;
                } else if (err == 1304) {
                    resId = R.string.toast_login_failed_incorrect_pwd;
                }
                Toast.makeText(activity, resId,
                        Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onLoginFailed(), login failed, errCode=" + err + ", msg=" + msg);
            }
        });
    }

    private void onLoginSuccess(final Common2Response result) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "onLoginSuccess, getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (InnerInstanceHolder.INSTANCE.getFunLoginCallback() != null) {
                    // The GameAccount is built from the response's user name, user type, login id
                    // and login password, in that order.
                    InnerInstanceHolder.INSTANCE.getFunLoginCallback().onLoginSuccess(
                            new GameAccount(result.getFunUserName(), result.getFunUserType(),
                                    result.getGameLoginId(), result.getGameLoginPwd()));
                }

                Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "onLoginSuccess, run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) activity).showLoading(false);
                Toast.makeText(activity, R.string.toast_login_success,
                        Toast.LENGTH_SHORT).show();

                Log.i(TAG, "onLoginSuccess(), login success");
                // Finishing the host ends the login flow after the success toast has been queued.
                activity.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons do nothing, and only those three register this listener
        // in initViews.
        int id = v.getId();

        if (R.id.login == id) {
            doLogin();
        } else if (R.id.register == id) {
            doRegister();
        } else if (R.id.pwd_forget == id) {
            doPwdForget();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(rootView);
        return rootView;
    }
}
