/*
 * Manages the app's single login session with the external Fun SDK and pushes the resulting
 * credentials to the payment, config and channel components. initFunSdk initialises the SDK on a
 * pool thread. If a UI callback was set through setInitCallbackForUI, the init result goes to it.
 * Otherwise a successful init starts an automatic login through tryLogin, falling back to
 * loginWithDebugOrVisitor. Every SDK login reports to the shared internal callback, which stores
 * the token, account id and platform type, then forwards the result once to the stored upper
 * callback. Until a login succeeds, the account id and token keep their visitor defaults.
 */
package tv.fun.flashcards.c;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.ChannelInfo;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.StatReporter;
import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.ui.FunApplication;
import tv.fun.flashcards.widgets.ConfirmDialog;

public enum LoginHelper {

    /**
     * Sole instance; every caller shares the login state held in its fields.
     */
    INSTANCE;

    private static final String TAG = "LoginHepler";
    /**
     * Account id used before any SDK login succeeds; isDefaultAccountId and reportStartOnce
     * compare against it.
     */
    public static final String DEFAULT_VISITOR_ACCOUNT_ID = "999999";
    private FunSdkHelper mHelper = null;
    private boolean mFunSdkInitSuccess = false;
    private boolean mFunLoginSuccess = false;
    private GameAccount mFunAccount;
    private String mAccountId = DEFAULT_VISITOR_ACCOUNT_ID;
    private String mToken = "visitor";
    private final String PLAT_TYPE_FUNTV = "funtv";
    private final String PLAT_TYPE_SDK = "sdk";
    /**
     * Switches from funtv to sdk on a successful SDK login and is then handed to the payment SDK.
     */
    private String plat_type = PLAT_TYPE_FUNTV;
    /**
     * Caller waiting for the current login. tryLogin, loginVisitor and loginWithUserAccount set
     * it, and it is cleared after a success, failure or cancel is forwarded, so each stored caller
     * hears at most one result.
     */
    private IFunLoginCallback mUpperCallback = null;
    /**
     * When set, init results go to this callback instead of starting automatic login.
     */
    private IFunInitCallback getmInitCallbackForUI = null;
    private boolean mStartReported = false;
    /**
     * Selects the legacy path, which logs in as visitor directly and turns the SDK debug mode on.
     */
    boolean isOld = false;

    /**
     * Requires initFunSdk to have created mHelper. With isOld false, a debug account of type 1 is
     * logged in again through the internal callback, so callback1 is not stored and the result
     * goes to whatever mUpperCallback already holds. Any other case hands callback1 to
     * loginVisitor.
     */
    public void loginWithDebugOrVisitor(IFunLoginCallback callback1) {
        if (isOld){
            Log.v(TAG, "login with MAC");
            StatReporter.report("14");
            loginVisitor(callback1);
        }else {
            Log.v(TAG, "tryLoginVisitorWithDebug2Release");
            UserAccount debugAccount = mHelper.funGetDebugAccount();
            Log.v(TAG, "debugAccount is null:" + (debugAccount == null));
            if (debugAccount != null && 1 == debugAccount.getType()) {
                Log.v(TAG, "get old version login account ,login again");
                mHelper.funUserLogin(callback,true);
            } else {
                Log.v(TAG, "new user,login with MAC");
                StatReporter.report("14");
                loginVisitor(callback1);
            }
        }
    }

    public boolean isFunLoginSuccess() {
        return mFunLoginSuccess;
    }

    public boolean isFunSdkInitSuccess() {
        return mFunSdkInitSuccess;
    }

    public GameAccount getFunAccount() {
        return mFunAccount;
    }

    public String getToken() {
        return mToken;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public String getPlatType() {
        return plat_type;
    }

    public void setUpperCallback(IFunLoginCallback callback) {
        mUpperCallback = callback;
    }

    /**
     * The helper is fetched and its debug flag set only once. funInit runs only while init has not
     * yet succeeded, so calls after a successful init do nothing.
     */
    public void initFunSdk() {
        Log.d(TAG, "loginInit,mFunSdkInitSuccess:" + mFunSdkInitSuccess);
        FunApplication.getInstance().postPool(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Fun Sdk init start! mFunSdkInitSuccess:" + mFunSdkInitSuccess);
                if (mHelper == null) {
                    mHelper = FunSdkHelper.getInstance();
                    if (isOld){
                        mHelper.testDebug(true);
                    }else {
                        mHelper.testDebug(false);
                    }
                }
                if (!mFunSdkInitSuccess) {
                    mHelper.funInit(FunApplication.getInstance(), mInitCallback);
                } else if (!mFunLoginSuccess) {
                }
            }
        });
    }

    /**
     * Receives the SDK init result. Success sets the init flag before anything else, because
     * tryLogin checks this flag and would otherwise start init again.
     */
    private IFunInitCallback mInitCallback = new IFunInitCallback() {

        @Override
        public void onInitSuccess(String retString) {
            Log.d(TAG, "Fun Sdk init success!");
            mFunSdkInitSuccess = true;
            if (getmInitCallbackForUI != null) {
                Log.d(TAG, "call upper onInitSuccess!");
                getmInitCallbackForUI.onInitSuccess(retString);
            } else {
                Log.d(TAG, "auto login!");
                // tryLogin returns false when no stored default account exists, and that sends
                // this login to the debug or visitor path.
                if (!tryLogin(mUpperCallback)) {
                    loginWithDebugOrVisitor(mUpperCallback);
                }
            }
        }

        @Override
        public void onInitFailed(final int errCode, final String retString) {
            Log.d(TAG, "Fun Sdk init failed!" + retString);
            mFunSdkInitSuccess = false;
            if (getmInitCallbackForUI != null) {
                getmInitCallbackForUI.onInitFailed(errCode, retString);
            }
        }
    };

    /**
     * Shared callback handed to every SDK login call in this class.
     */
    IFunLoginCallback callback = new IFunLoginCallback() {

        @Override
        public void onLoginSuccess(GameAccount account) {
            Log.d(TAG, "loginManual:onLoginSuccess");
            mFunLoginSuccess = true;
            // Builds a new account object from the fields of the one passed in.
            mFunAccount = new GameAccount(account.getFunUserName(),
                    account.getFunUserType(), account.getGameLoginId(),
                    account.getGameLoginPwd());
            // The token and account id come from the SDK's default account, not from the callback
            // argument. They are then pushed to the payment SDK, the app config and ChannelInfo.
            UserAccount tmpAccount = mHelper.funGetDefAccount();
            mToken = mHelper.getLoginToken(tmpAccount);
            mAccountId = mHelper.getLoginAccountId(tmpAccount);
            plat_type = PLAT_TYPE_SDK;
            FunPaySDK.getInstance().setAccountId(mAccountId);
            FunPaySDK.getInstance().setToken(mToken);
            FunPaySDK.getInstance().setPlatType(plat_type);
            AppConfig.getInstance().setCredentials(mAccountId, mToken);
            ChannelInfo.INSTANCE.onLogin();
            if (mUpperCallback != null) {
                mUpperCallback.onLoginSuccess(account);
                mUpperCallback = null;
            }
            // Tries the one-time start report after each successful login.
            reportStartOnce();
        }

        @Override
        public void onLoginFailed(int errCode, String retString) {
            Log.d(TAG, "loginManual:onLoginFailed errCode:" + errCode + ", msg:" + retString);
            if (mUpperCallback != null) {
                mUpperCallback.onLoginFailed(errCode, retString);
                mUpperCallback = null;
            }
        }

        @Override
        public void onLoginCancel(int cancelCode) {
            Log.d(TAG, "loginManual:onLoginCancel cancelCode:" + cancelCode);
            if (mUpperCallback != null) {
                mUpperCallback.onLoginCancel(cancelCode);
                mUpperCallback = null;
            }
        }
    };

    /**
     * Returns false when no login was started. That happens when the SDK is not initialised yet,
     * in which case init is started and its success callback calls tryLogin again if no UI
     * callback is set, or when no stored default account exists. The callback is stored even when
     * false is returned.
     */
    public boolean tryLogin(IFunLoginCallback callback) {
        mUpperCallback = callback;
        if (!mFunSdkInitSuccess) {
            Log.v(TAG, "tryLogin failed, mFunSdkInitSuccess:" + mFunSdkInitSuccess);
            initFunSdk();
            Log.v(TAG, "call loginInit()");
            return false;
        }
        mHelper.beforeInit();
        UserAccount lastAccount = mHelper.funGetDefAccount();
        if (null == lastAccount) {
            Log.v(TAG, "null == lastAccount");
            return false;
        }
        // Type 0 is treated as a MAC account and logged in as a visitor; any other type goes
        // through user login.
        if (lastAccount.getType() != 0) {
            Log.v(TAG, "UserAccount others type");
            mHelper.funUserLogin(this.callback, true);
        } else {
            Log.v(TAG, "UserAccount.TYPE_MAC");
            mHelper.funVistorLogin(this.callback);
        }
        return true;
    }

    /**
     * When the SDK is not initialised, this only stores the callback and reports no result.
     */
    public void loginVisitor(IFunLoginCallback callback) {
        Log.d(TAG, "loginVisitor:mFunSdkInitSuccess \uff1a" + mFunSdkInitSuccess);
        mUpperCallback = callback;
        if (mFunSdkInitSuccess) {
            Log.d(TAG, "start loginVisitor.");
            mHelper.funVistorLogin(LoginHelper.this.callback);
        }
    }

    /**
     * Sets the channel id and the login screen background before asking the SDK for an interactive
     * user login. Requires mHelper to exist.
     */
    public void loginWithUserAccount(IFunLoginCallback callback) {
        LoginHelper.INSTANCE.setChannelId();
        LoginHelper.INSTANCE.setBackground(R.color.seabed_backround, 0, R.drawable.background, 0, 0);
        mUpperCallback = callback;
        mHelper.funUserLogin(this.callback, false);
    }

    /**
     * Reports start at most once. When StatReporter's user id equals the visitor id, it returns
     * without setting the flag, so a later call can still report. Otherwise the flag is set first,
     * then the report is sent and the start time recorded.
     */
    public void reportStartOnce() {
        if (!mStartReported) {
            if (!DEFAULT_VISITOR_ACCOUNT_ID.equalsIgnoreCase(StatReporter.getUserId())) {
                mStartReported = true;
            } else {
                return;
            }
            StatReporter.reportStart();
            ChannelInfo.INSTANCE.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Passing false lets reportStartOnce report again.
     */
    public void setStartReported(boolean isSent){
        mStartReported = isSent;
    }

    /**
     * True only when a stored default account exists and has type 0, the same type tryLogin logs
     * in as a visitor.
     */
    public boolean isMacAccount() {
        UserAccount lastAccount = mHelper.funGetDefAccount();
        return (lastAccount != null && lastAccount.getType() == 0);
    }

    public boolean isDefaultAccountId(){
        return DEFAULT_VISITOR_ACCOUNT_ID.equals(mAccountId);
    }

    /**
     * The login button starts user login with no upper callback, so the result only updates this
     * helper's state. The cancel button does nothing.
     */
    public void showCreateAccountDialog(Context context) {
        String content = context.getString(R.string.str_create_account_hint);
        String left = context.getString(R.string.str_cancel);
        String right = context.getString(R.string.str_login);
        ConfirmDialog confirmDialog = new ConfirmDialog(context, content, left, right);
        confirmDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginHelper.INSTANCE.loginWithUserAccount(null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        confirmDialog.show();
    }

    /*
     * funsdk
     * */
    public void setBackground(int loginContentColorResId, int titleBarColorResId, int background_drawable_resId, int SudokuKeyResId, int drawableBackgroundResId)
    {
        mHelper.setBackgroundResource(loginContentColorResId,titleBarColorResId,background_drawable_resId,SudokuKeyResId,drawableBackgroundResId );
    }

    public void setChannelId()
    {
        mHelper.setChannelId(DeviceUtil2.getChannelId());
    }

    /**
     * Setting this before init completes stops onInitSuccess from logging in automatically.
     */
    public void setInitCallbackForUI(IFunInitCallback getmInitCallbackForUI) {
        this.getmInitCallbackForUI = getmInitCallbackForUI;
    }
}
