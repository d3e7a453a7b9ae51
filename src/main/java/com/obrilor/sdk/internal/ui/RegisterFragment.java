/*
 * Drives a two-stage phone-account screen for registering, binding or resetting a password, chosen
 * by the module code. In the first stage, digits come only from an on-screen dial pad built in
 * code. Once the number reaches 11 characters its state is fetched and stored as a keyed tag on
 * mButton1, which onClick checks before moving on. The get-code click detaches the text watcher,
 * reuses mEditText1 for the received code, shows the password field and resend button, and
 * relabels mButton1 so that its Integer tag selects the register, bind or reset request. Network
 * callbacks reach the UI thread through the on*Success and on*Failed helpers, which clear the
 * loading state shown by onClick and either show a toast or hand over to BaseActivity.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.account.R;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import tv.fun.flashcards.paysdk.http.response.Common2Response;
import com.obrilor.sdk.internal.bean.response.FunStateResponse;
import com.obrilor.sdk.internal.task.ISdkInterfaceImpl;
import com.obrilor.sdk.util2.DeviceBrand;
import com.obrilor.sdk.util2.NetworkUtils;
import com.obrilor.sdk.utils.ReportHelper;
import com.obrilor.sdk.utils.ResendTimer;
import com.obrilor.sdk.utils.SystemPropertyUtil;
import com.obrilor.sdk.utils.TypefaceUtil;
import com.obrilor.sdk.utils.Utils;

import java.util.Locale;

/**
 * Every click from the dial-pad keys, the delete key, mButton1 and mButton2 is routed through the
 * single onClick by view id.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Module codes. The chosen one sets the title, how the phone state is judged, which code
     * request is sent and which final request mButton1 makes. Any other value leaves the title
     * unset and sends no code request.
     */
    public static final int RIGISTER = 1;
    public static final int BOUND = 2;
    public static final int FIND_PWD = 3;

    /**
     * One of the module codes above; it survives recreation through onSaveInstanceState and
     * onCreate.
     */
    private int mModule;
    /**
     * The phone number being entered, refreshed by the text watcher and the delete key in stage
     * one. It is left unchanged once the watcher is removed, so the code, register, bind and reset
     * requests all still carry the number rather than the code.
     */
    private String mPhoneNumber = "";
    /**
     * Last state reported for mPhoneNumber, or -1 while the number is shorter than 11 or has just
     * been edited.
     */
    private int mPhoneState = -1;

    private RelativeLayout mDialView;
    /**
     * Holds the phone number in stage one and the received code in stage two. It is kept
     * unfocusable until stage two, so only the dial pad can change it at first.
     */
    private EditText mEditText1;
    private EditText mEditText2;
    /**
     * Kept in a field so the get-code click can detach it before clearing mEditText1.
     */
    private TextWatcher mEditText1Watcher;
    /**
     * Main action button. Its plain tag is the Integer string id of its current label, and its tag
     * under R.integer.btn_tag_state is one of the BTN_STATE values.
     */
    private Button mButton1;
    /**
     * Resend button, counted down by mResendTimer.
     */
    private Button mButton2;
    private TextView mRegisteredTipsView;
    private TextView mPwdTipsView;
    /**
     * A new timer is created on each get-code or resend click; it is cancelled on register or bind
     * success and in onDestroyView.
     */
    private com.obrilor.sdk.utils.ResendTimer mResendTimer;
    private static final String TAG = "RegisterFragment";
    private static final String KEY_MODULE = "module";
    private static final String KEY_PHONE_NUMBER = "phone_number";

    public RegisterFragment() {
        this(RIGISTER);
    }

    public RegisterFragment(int module) {
        this(module, null);
    }

    /**
     * Every constructor ends here, so the "" initialiser on mPhoneNumber is always overwritten,
     * and the number may be null. Fragment recreation uses the no-arg constructor; onCreate then
     * restores the saved module and number.
     */
    public RegisterFragment(int module, String phoneNumber) {
        mModule = module;
        mPhoneNumber = phoneNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only on recreation. getString yields null if no number was saved, and
        // initViews then leaves the field empty.
        if (savedInstanceState != null) {
            mModule = savedInstanceState.getInt(KEY_MODULE, mModule);
            mPhoneNumber = savedInstanceState.getString(KEY_PHONE_NUMBER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved number is whatever mPhoneNumber holds at this point, which in stage two is still
        // the phone number.
        outState.putInt(KEY_MODULE, mModule);
        outState.putString(KEY_PHONE_NUMBER, mPhoneNumber);
    }

    /**
     * Values stored on mButton1 under R.integer.btn_tag_state. INVALID holds until a complete
     * number has a known state, CLICKABLE lets the module go on, and REGISTERED or UNREGISTERED
     * block the get-code click with a toast.
     */
    private static final int BTN_STATE_INVALID = 2;
    private static final int BTN_STATE_CLICKABLE = 1;
    private static final int BTN_STATE_REGISTERED = 3;
    private static final int BTN_STATE_UNREGISTERED = 4;//未注册

    /**
     * Asks whether mPhoneNumber is registered and, on the UI thread, sets the tip and mButton1's
     * state tag from the reply. Nothing happens on failure. The button then keeps the INVALID tag
     * it got while the number was shorter, so the get-code click keeps showing the invalid-number
     * toast.
     */
    private void checkPhoneNumberState() {
        Log.i("jdoe", "mPhoneNumber = " + mPhoneNumber);
        // The number is captured now so that a late reply for a number that has since been edited
        // can be recognised and dropped.
        final String phoneNumber = mPhoneNumber;
        ISdkInterfaceImpl.getInstance().isRegistered(new Common1Request(phoneNumber),
                new IRequestCallback<FunStateResponse>() {
                    @Override
                    public void onSuccess(final FunStateResponse result) {
                        // The reply may arrive after the fragment has detached; without an
                        // activity there is no UI thread to post to and no views to update.
                        Activity activity = getActivity();
                        if (null == activity) {
                            Log.i(TAG, "checkPhoneNumberState(), getActivity() is null.");
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("jdoe", "mModule = " + mModule + ", state = " + result.getState());
                                // Stale reply: the user changed the number while the request was
                                // in flight.
                                if (!phoneNumber.equals(mPhoneNumber)) {
                                    return;
                                }
                                mPhoneState = result.getState();
                                int tag = BTN_STATE_CLICKABLE;
                                // Example: a reply with state 2 marks the number REGISTERED under
                                // RIGISTER but CLICKABLE under BOUND, which only blocks state 3.
                                // Under FIND_PWD, states 2 and 3 are the ones that allow going on,
                                // and every other state blocks.
                                if (mModule == RIGISTER) {
                                    if (result.getState() == 3 || result.getState() == 2) {
                                        mRegisteredTipsView.setText(R.string.tips_phone_registered);
                                        mRegisteredTipsView.setVisibility(View.VISIBLE);
                                        tag = BTN_STATE_REGISTERED;
                                    } else {
                                        mRegisteredTipsView.setVisibility(View.GONE);
                                        tag = BTN_STATE_CLICKABLE;
                                    }
                                    mButton1.setTag(R.integer.btn_tag_state, tag);
                                } else if (mModule == BOUND) {

                                    if (result.getState() == 3) {
                                        mRegisteredTipsView.setText(R.string.tips_phone_registered);
                                        mRegisteredTipsView.setVisibility(View.VISIBLE);
                                        mButton1.setTag(R.integer.btn_tag_state, BTN_STATE_REGISTERED);
                                    } else {
                                        mRegisteredTipsView.setVisibility(View.GONE);
                                        mButton1.setTag(R.integer.btn_tag_state, BTN_STATE_CLICKABLE);
                                    }
                                } else if (mModule == FIND_PWD) {
                                    if (result.getState() == 3 || result.getState() == 2) {
                                        tag = BTN_STATE_CLICKABLE;
                                        mRegisteredTipsView.setVisibility(View.GONE);
                                        mButton1.setTag(R.integer.btn_tag_state, tag);
                                        // Returns early because the tag is already set; the lines
                                        // below handle every other state.
                                        return;
                                    }

                                    tag = BTN_STATE_UNREGISTERED;
                                    mRegisteredTipsView.setText(R.string.tips_phone_unregistered);
                                    mRegisteredTipsView.setVisibility(View.VISIBLE);
                                    mButton1.setTag(R.integer.btn_tag_state, tag);
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                    }
                }
        );
    }

    /**
     * Builds one dial-pad key. The padding argument is applied as the text size in pixels, and the
     * label text is also stored as the plain tag, which onClick appends to mEditText1 for the
     * digit keys.
     */
    private Button createButton(int buttonId, String text, int padding,
                                ColorStateList colors, int backgroundId, View.OnClickListener listener) {
        Button btn = new Button(getActivity());
        btn.setText(text);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
        btn.setTextColor(colors);
        btn.setTag(text);
        btn.setId(buttonId);
        btn.setOnClickListener(listener);
        btn.setBackgroundResource(backgroundId);

        return btn;
    }

    /**
     * Lays out the keys in mDialView with RelativeLayout rules: 1 to 6 are chained left to right,
     * and 7 is placed below 1. Then 8, 9, 0 and the delete key are chained to the right of 7 with
     * their tops aligned. Each rule refers to an earlier key's id, so the keys must be added in
     * this order.
     */
    private void initDialView() {
        Resources resources = getResources();
        int height = resources.getDimensionPixelSize(R.dimen.editbox_height);
        // Width also reads editbox_height, so the digit keys are as wide as they are tall; only
        // the delete key gets its own width.
        int width = resources.getDimensionPixelSize(R.dimen.editbox_height);
        // leftMargin also serves as the vertical gap between the two rows.
        int leftMargin = resources.getDimensionPixelSize(R.dimen.dimen_012px);

        int padding = resources.getDimensionPixelSize(R.dimen.common_48px_text_size);
        // 1
        ColorStateList colors = (ColorStateList) resources.getColorStateList(R.drawable.selector_btn_color);
        Button button = createButton(R.id.digital_1,
                "1",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        LayoutParams params = new LayoutParams(width, height);
        params.alignWithParent = true;
        mDialView.addView(button, params);
        // Key 1 takes focus so the dial pad is ready for key navigation as soon as it is shown.
        button.requestFocus();
        // 2
        button = createButton(R.id.digital_2,
                "2",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_1);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // 3
        button = createButton(R.id.digital_3,
                "3",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_2);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // 4
        button = createButton(R.id.digital_4,
                "4",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_3);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // 5
        button = createButton(R.id.digital_5,
                "5",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_4);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // 6
        button = createButton(R.id.digital_6,
                "6",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_5);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // 7
        button = createButton(R.id.digital_7,
                "7",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.BELOW, R.id.digital_1);
        // Second row starts under key 1 and lines up with its left edge.
        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.digital_1);
        params.topMargin = leftMargin;
        mDialView.addView(button, params);
        // 8
        button = createButton(R.id.digital_8,
                "8",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_7);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_7);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // 9
        button = createButton(R.id.digital_9,
                "9",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_8);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_8);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // 0
        button = createButton(R.id.digital_0,
                "0",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_9);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_9);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
        // delete
        padding = resources.getDimensionPixelSize(R.dimen.common_64px_text_size);
        width = resources.getDimensionPixelSize(R.dimen.del_btn_width);
        button = createButton(R.id.dial_delete,
                "\ue7f4",
                padding,
                colors,
                R.drawable.selector_number_bg,
                this);
        // Its label is drawn with the typeface from TypefaceUtil rather than the default font.
        button.setTypeface(TypefaceUtil.getFont(getActivity()));
        params = new LayoutParams(width, height);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.digital_0);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_0);
        params.leftMargin = leftMargin;
        mDialView.addView(button, params);
    }

    /**
     * Binds the views, sets up stage one and builds the dial pad. It is called from onCreateView,
     * so every new view starts in stage one whatever stage the previous view reached.
     */
    private void initViews(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.setting_title);
        if (mModule == RIGISTER) {
            title.setText(R.string.label_account_register);
        } else if (mModule == BOUND) {
            title.setText(R.string.label_account_bound);
        } else if (mModule == FIND_PWD) {
            title.setText(R.string.label_find_pwd);
        }

        TextView subTitle = (TextView) rootView.findViewById(R.id.setting_subtitle);
        // Subtitle is blanked when the build brand property contains any of three names, compared
        // in lower case. Otherwise it changes only on a platform where DeviceBrand reports a
        // matching brand; in every other case the layout's text stays.
        String brand = SystemPropertyUtil.getSystemProperty("ro.build.brand");
        if (brand != null && (brand.toLowerCase(Locale.getDefault()).contains("cvte") || brand.toLowerCase(Locale.getDefault()).contains("cultraview") ||
                brand.toLowerCase(Locale.getDefault()).contains("toptech"))) {
            subTitle.setText("");
        } else {
            if (Utils.isFunTVPlatform(getActivity())) {
                String info = DeviceBrand.getBrand(getActivity());
                if (info != null && info.contains("obrilor")) {
                    subTitle.setText(R.string.label_login_subtitle_fun);
                }
            }
        }

        mEditText1 = (EditText) rootView.findViewById(R.id.edittext_1);
        mEditText2 = (EditText) rootView.findViewById(R.id.edittext_2);
        mRegisteredTipsView = (TextView) rootView.findViewById(R.id.edittext_1_tips);
        mPwdTipsView = (TextView) rootView.findViewById(R.id.pwd_tips);
        mDialView = (RelativeLayout) rootView.findViewById(R.id.dial_container);
        mButton1 = (Button) rootView.findViewById(R.id.button_1);
        mButton2 = (Button) rootView.findViewById(R.id.button_2);

        Resources res = getResources();
        // Hints get a fixed pixel size through AbsoluteSizeSpan with dip false, spanning the whole
        // string. Wrapping the result in SpannedString hands each field an immutable copy.
        int pading = res.getDimensionPixelSize(R.dimen.common_32px_text_size);
        SpannableString phoneText = new SpannableString(res.getString(R.string.hint_register_input_username));
        AbsoluteSizeSpan spanPhone = new AbsoluteSizeSpan(pading, false);
        phoneText.setSpan(spanPhone, 0, phoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText1.setHint(new SpannedString(phoneText));

        SpannableString pwdText = new SpannableString(res.getString(R.string.hint_input_password));
        AbsoluteSizeSpan spanPwd = new AbsoluteSizeSpan(pading, false);
        pwdText.setSpan(spanPwd, 0, pwdText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText2.setHint(new SpannedString(pwdText));

        // Stage one takes digits only from the dial pad.
        mEditText1.setFocusable(false);

        mEditText2.setVisibility(View.GONE);
        mPwdTipsView.setVisibility(View.GONE);

        // Initial action is getting a code, with the INVALID state until a number has been
        // checked.
        mButton1.setTag(R.string.label_get_verifycode);
        mButton1.setOnClickListener(this);
        mButton1.setTag(R.integer.btn_tag_state, BTN_STATE_INVALID);

        mButton2.setOnClickListener(this);

        initDialView();
        // A preset number, from the constructor or saved state, is written before the watcher is
        // attached, so it triggers no check by itself. An 11-character preset number is checked
        // here instead, and any other length keeps the INVALID state.
        if (mPhoneNumber != null) {
            mEditText1.setText(mPhoneNumber);
            if (mPhoneNumber.length() == 11) {
                checkPhoneNumberState();
            }
        }

        mEditText1Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of the field in stage one refreshes mPhoneNumber. A length under 11
                // resets the state and blocks the get-code click, exactly 11 starts a fresh state
                // check, and the dial pad stops appending at 11.
                mPhoneNumber = s.toString();
                int length = s.length();
                if (length < 11) {
                    mButton1.setTag(R.integer.btn_tag_state, BTN_STATE_INVALID);
                    mPhoneState = -1;
                } else if (length == 11) {
                    checkPhoneNumberState();
                }

                Log.i("jdoe", "1,mPhoneNumber = " + s);
            }
        };

        // Attached last, after any preset text, so that the preset text does not trigger it.
        mEditText1.addTextChangedListener(mEditText1Watcher);
    }

    /**
     * Bind failure: hides the loading indicator and shows the error code in a toast; the message
     * goes only to the log.
     */
    private void onBoundFailed(final int errCode, final String msg) {
        Activity activity = getActivity();
        if (null == activity) {
            Log.i(TAG, "onBoundFailed(), getActivity() is null.");
            return;
        }

        // The activity is checked again inside the runnable because the fragment can detach
        // between posting and running.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (null == activity) {
                    Log.i(TAG, "onBoundFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) activity).showLoading(false);
                Toast.makeText(activity,
                        "reguster failed, errCode=" + errCode, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onBoundFailed(), errCode=" + errCode + ", msg=" + msg);
            }
        });
    }

    /**
     * Bind success: stops the resend countdown, hides the loading indicator and lets BaseActivity
     * take over.
     */
    private void onBoundSuccess() {
        Activity activity = getActivity();
        if (null == activity) {
            Log.i(TAG, "onBoundSuccess(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Timer is cancelled before the activity check, so it stops even when the fragment
                // has already detached.
                if (mResendTimer != null) {
                    mResendTimer.cancel();
                }
                Activity activity = getActivity();
                if (null == activity) {
                    Log.i(TAG, "onBoundSuccess(), run(), getActivity() is null.");
                    return;
                }

                BaseActivity baseActivity = ((BaseActivity) activity);
                baseActivity.showLoading(false);
                baseActivity.onBoundSuccess();
            }
        });
    }

    /**
     * Reset failure picks its toast by error code: 427 and 400 each choose their own text, and any
     * other code gets the generic reset-failed text.
     */
    private void onFindPwdFailed(final int errCode, final String msg) {
        Activity activity = getActivity();
        if (null == activity) {
            Log.i(TAG, "onFindPwdFailed(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (null == activity) {
                    Log.i(TAG, "onFindPwdFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) activity).showLoading(false);
                int errCodeToString = R.string.toast_reset_password_failed;
                if (errCode == 427) {
                    errCodeToString = R.string.toast_reset_password_failed_unregister;
                } else if (errCode == 400) {
                    errCodeToString = R.string.toast_reset_password_failed_code_err;
                }
                Toast.makeText(activity, errCodeToString, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onRegisterFailed(), errCode=" + errCode
                        + ", msg=" + msg);
            }
        });
    }

    /**
     * Reset success returns to LoginFragment with the phone number and shows a long confirmation
     * toast.
     */
    private void onFindPwdSuccess() {
        Activity activity = getActivity();
        if (null == activity) {
            Log.i(TAG, "onFindPwdSuccess(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (null == activity) {
                    Log.i(TAG, "onFindPwdSuccess(), run(), getActivity() is null.");
                    return;
                }

                BaseActivity baseActivity = ((BaseActivity) activity);
                baseActivity.showLoading(false);
                baseActivity.replaceFragment(new LoginFragment(mPhoneNumber));
                Toast.makeText(activity, R.string.toast_reset_password_success, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Register failure maps 439 and 428 to their own toast texts and any other code to the generic
     * register-failed text.
     */
    private void onRegisterFailed(final int errCode, final String msg) {
        Activity activity = getActivity();
        if (null == activity) {
            Log.i(TAG, "onRegisterFailed(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (null == activity) {
                    Log.i(TAG, "onRegisterFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity) activity).showLoading(false);
                int errCodeToString = R.string.toast_register_failed;
                if (errCode == 439) {
                    errCodeToString = R.string.toast_register_failed_registered;
                } else if (errCode == 428) {
                    errCodeToString = R.string.toast_register_failed_code_err;
                }
                Toast.makeText(activity, errCodeToString, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onRegisterFailed(), errCode=" + errCode + ", msg=" + msg);
            }
        });
    }

    /**
     * Register success cancels the countdown and replaces this screen with LoginFragment for the
     * same number.
     */
    private void onRegisterSuccess() {
        Activity activity = getActivity();
        if (null == activity) {
            Log.i(TAG, "onRegisterSuccess(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mResendTimer != null) {
                    mResendTimer.cancel();
                }
                Activity activity = getActivity();
                if (null == activity) {
                    Log.i(TAG, "onRegisterSuccess(), run(), getActivity() is null.");
                    return;
                }

                BaseActivity baseActivity = ((BaseActivity) activity);
                baseActivity.showLoading(false);
                baseActivity.replaceFragment(new LoginFragment(mPhoneNumber));
            }
        });
    }

    /**
     * Sends the code request for the current module with a null callback, so its outcome never
     * reaches this screen. A module value other than the three known ones sends nothing.
     */
    private void requestMsgCode(String phoneNumber) {
        if (mModule == RIGISTER || mModule == BOUND) {
            ISdkInterfaceImpl.getInstance().requestFunCode(new Common1Request(phoneNumber), null);
        } else if (mModule == FIND_PWD) {
            ISdkInterfaceImpl.getInstance().requestVerifyCode(new Common1Request(phoneNumber), null);
        }

    }

    /**
     * Digit and delete keys edit the phone number. mButton1 either advances to stage two or
     * submits, according to its Integer tag, and mButton2 resends the code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.digital_0 == id
                || R.id.digital_1 == id
                || R.id.digital_2 == id
                || R.id.digital_3 == id
                || R.id.digital_4 == id
                || R.id.digital_5 == id
                || R.id.digital_6 == id
                || R.id.digital_7 == id
                || R.id.digital_8 == id
                || R.id.digital_9 == id) {

            String old = mEditText1.getEditableText().toString();
            // The key's tag text is appended only while fewer than 11 characters are present.
            // Example: with ten digits, a tap brings the field to 11 and the watcher starts the
            // state check; a further tap is ignored.
            if (old == null || old.length() < 11) {
                mEditText1.append((String) v.getTag());
            }
            Log.i("jdoe", "2,mPhoneNumber = " + mPhoneNumber);
        } else if (R.id.dial_delete == id) {
            Editable editable = mEditText1.getEditableText();
            // An empty field has nothing to delete. Otherwise the last character goes, and the tip
            // and state are reset because the number can no longer be complete.
            if (!TextUtils.isEmpty(editable)) {
                editable.delete(editable.length() - 1, editable.length());
                mEditText1.setText(editable);
                mPhoneNumber = editable.toString();

                mRegisteredTipsView.setVisibility(View.GONE);
                mButton1.setTag(R.integer.btn_tag_state, BTN_STATE_INVALID);
                mPhoneState = -1;
            }
        } else if (R.id.button_1 == id) {
            // Without a network, no request is sent and the stage does not change.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                return;
            }

            // Plain tag holds the string id of the button's current label, which decides which
            // action runs.
            int tagStringId = (Integer) v.getTag();
            if (tagStringId == R.string.label_get_verifycode) {
                // Stage one: the keyed state set by checkPhoneNumberState decides whether this
                // module may use the number.
                int btnTag = (Integer) v.getTag(R.integer.btn_tag_state);
                if (btnTag == BTN_STATE_INVALID) {
                    Toast.makeText(getActivity(), R.string.tips_phone_invalid, Toast.LENGTH_LONG).show();
                    return;
                } else if ((mModule == RIGISTER || mModule == BOUND)
                        && btnTag == BTN_STATE_REGISTERED) {
                    // Toast shows the tip text without its first character.
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.tips_phone_registered).substring(1),
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (mModule == FIND_PWD
                        && btnTag == BTN_STATE_UNREGISTERED) {
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.tips_phone_unregistered).substring(1),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Switches to stage two. The watcher is removed before the field is cleared;
                // otherwise clearing it and typing the code would overwrite mPhoneNumber, which
                // the code request, the hint below and the final request all read.
                mDialView.setVisibility(View.GONE);
                mEditText1.removeTextChangedListener(mEditText1Watcher);
                mEditText1.setFocusable(true);
                mEditText1.setFocusableInTouchMode(true);
                Log.i(TAG, "mEditText1.setFocusable(true)");
                mEditText1.setText("");
                requestMsgCode(mPhoneNumber);
                mEditText1.requestFocus();

                Resources res = getResources();
                int pading = res.getDimensionPixelSize(R.dimen.common_32px_text_size);
                // Code hint is formatted with the phone number the code was sent to.
                SpannableString phoneText = new SpannableString(res.getString(R.string.hint_input_funcode, mPhoneNumber));
                AbsoluteSizeSpan spanPhone = new AbsoluteSizeSpan(pading, false);
                phoneText.setSpan(spanPhone, 0, phoneText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEditText1.setHint(new SpannedString(phoneText));

                mEditText2.setVisibility(View.VISIBLE);
                mEditText2.setText("");

                SpannableString pwdText = null;
                // BOUND asks for the existing password; the other modules ask for a new one.
                if (mModule == BOUND) {
                    pwdText = new SpannableString(res.getString(R.string.hint_input_password));
                } else {
                    pwdText = new SpannableString(res.getString(R.string.hint_set_password));
                }
                AbsoluteSizeSpan spanPwd = new AbsoluteSizeSpan(pading, false);
                pwdText.setSpan(spanPwd, 0, pwdText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mEditText2.setHint(new SpannedString(pwdText));

                // Label and tag change together, so the next click on mButton1 reaches the
                // matching submit branch.
                if (mModule == RIGISTER) {
                    mButton1.setText(R.string.label_register);
                    mButton1.setTag(R.string.label_register);
                } else if (mModule == BOUND) {
                    mButton1.setText(R.string.label_bound);
                    mButton1.setTag(R.string.label_bound);
                } else {
                    mButton1.setText(R.string.label_set_password);
                    mButton1.setTag(R.string.label_set_password);
                }

                // Resend button appears with a fresh countdown.
                mButton2.setVisibility(View.VISIBLE);
                mResendTimer = new ResendTimer(getActivity(), mButton2);
                mResendTimer.start();
                // The code request has no callback to hide a loading indicator: none is shown.
                return;
            } else if (tagStringId == R.string.label_register) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                // Field 1 now holds the code, and the number comes from mPhoneNumber. An empty
                // code, or a password that Utils.isPwdLenValid rejects, stops here with a toast.
                String code = mEditText1.getText().toString();
                String pwd = mEditText2.getText().toString();

                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                 } else if (!Utils.isPwdLenValid(pwd)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                // Request carries the number, password and code in that order. The callbacks route
                // to onRegisterSuccess or onRegisterFailed and report the outcome.
                Common2Request request = new Common2Request(mPhoneNumber, pwd, code);
                ISdkInterfaceImpl.getInstance().register(request, new IRequestCallback<Common2Response>() {
                    @Override
                    public void onSuccess(Common2Response result) {
                        onRegisterSuccess();
                        //埋点：注册成功
                        ReportHelper.reportRegisterSuccess(getActivity(), mPhoneNumber);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        onRegisterFailed(errCode, msg);
                        //埋点：注册失败
                        ReportHelper.reportRegisterFailed(getActivity(), mPhoneNumber, errCode);
                    }
                });
            } else if (tagStringId == R.string.label_bound) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                // Same checks as for registering, but the request goes to boundTransfer and its
                // outcome is not reported.
                String code = mEditText1.getText().toString();
                String pwd = mEditText2.getText().toString();

                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                } else if (!Utils.isPwdLenValid(pwd)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                Common2Request request = new Common2Request(mPhoneNumber, pwd, code);
                ISdkInterfaceImpl.getInstance().boundTransfer(request, new IRequestCallback<Common2Response>() {
                    @Override
                    public void onSuccess(Common2Response result) {
                        onBoundSuccess();
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        onBoundFailed(errCode, msg);
                    }
                });
            } else if (tagStringId == R.string.label_set_password) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                // Same checks again; resetPassword's outcome goes to the find-password handlers
                // and is reported.
                String code = mEditText1.getText().toString();
                String pwd = mEditText2.getText().toString();

                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                } else if (!Utils.isPwdLenValid(pwd)) {
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                Common2Request request = new Common2Request(mPhoneNumber, pwd, code);
                ISdkInterfaceImpl.getInstance().resetPassword(request, new IRequestCallback<Common2Response>() {
                    @Override
                    public void onSuccess(Common2Response result) {
                        onFindPwdSuccess();
                        //埋点：重置密码成功
                        ReportHelper.reportResetPwdSuccess(getActivity(), mPhoneNumber);
                    }

                    @Override
                    public void onFailure(int errCode, String msg) {
                        onFindPwdFailed(errCode, msg);
                        //埋点：重置密码失败
                        ReportHelper.reportResetPwdFailed(getActivity(), mPhoneNumber, errCode);
                    }
                });
            } else {
                // Unknown tag returns here, so the loading indicator shown after this chain only
                // accompanies a submitted request, whose handlers hide it again.
                return;
            }
            ((BaseActivity) getActivity()).showLoading(true);
        } else if (R.id.button_2 == id) {
            // Resend requests a new code for the same number and restarts the countdown.
            // mResendTimer is created only in the get-code branch, so this branch expects that
            // step to have run first.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                return;
            }

            requestMsgCode(mPhoneNumber);
            // Old countdown is cancelled before a new one takes over the same button.
            mResendTimer.cancel();
            mResendTimer = new ResendTimer(getActivity(), mButton2);
            mResendTimer.start();
        }
    }

    /**
     * Builds a fresh view each time. initViews resets that view to stage one, while mModule and
     * mPhoneNumber carry over.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        initViews(rootView);
        // Only RIGISTER and FIND_PWD record a start event; BOUND records none.
        if (mModule == RIGISTER) {
            //埋点：启动注册
            ReportHelper.reportRigister(getActivity());
        } else if (mModule == FIND_PWD){
            //埋点：启动修改密码
            ReportHelper.reportResetPwd(getActivity());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown tied to mButton2 once the view is gone. The timer is null if stage
        // two never began, hence the check.
        if (mResendTimer != null) {
            mResendTimer.cancel();
        }
        super.onDestroyView();
    }
}
