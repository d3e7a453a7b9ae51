/*
 * Runs one HTTP request per task on an AsyncTask worker thread and routes its JSON reply to an
 * IRequestCallback. doInBackground fixes the order every subclass relies on: store the first
 * execute argument in mParams, call preRequest, call doRequest, parse the reply as a JSONObject,
 * then hand it to onRequestFinish. Each failure along the way ends in a single onFailure call with
 * a negative code. A false return from onRequestFinish instead reports the server's retCode and
 * retMsg. Shared helpers build the common device and account query string and URL-encode or parse
 * strings for subclasses.
 */
package tv.fun.flashcards.paysdk.http.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.UserAccountHelper;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;
import tv.fun.flashcards.paysdk.utils.MacUtils;
import tv.fun.flashcards.paysdk.utils.SystemPropertyUtil;
import tv.fun.flashcards.paysdk.utils.Utils;

/**
 * T is both the type of the single execute argument kept in mParams and the callback's type
 * parameter; AsyncTask progress and result are Void, so every outcome is reported only through the
 * callback.
 */
public abstract class BaseTask<T> extends AsyncTask<T, Void, Void> {

    protected static final String TAG = "FCBaseTask";

    public static final String HOST_GET = "http://service.example";
    public static final String HOST_GET_gray = "http://staging.service.example";

    protected static final String URL_GET_PRIVILEGE = HOST_GET + "/api/children/package/getPrivilege";

    public static final String HOST_POST = "http://service.example";
    public static final String HOST_POST_gray = "http://staging.service.example";
    protected static final String URL_GET_CARD_LIST = HOST_POST + "/api/children/package/getCardList";

    protected static final String URL_GET_UP_PACKAGE = HOST_POST + "/api/children/topic/getUpPackage";

    protected static final String URL_POST_STAR_CONSUME = HOST_POST + "/api/children/star/consume";

    protected static final String URL_GET_TEST_LIST = HOST_POST + "/api/children/package/getTestList";

    protected static final String URL_GET_LAUNCHER_V1 = HOST_POST + "/api/children/launcher/v1";

    protected static final String URL_GET_LAUNCHER_DETAIL = HOST_POST + "/api/children/topic/getDetail";

    protected static final String URL_GET_ACTIVITY_INFO = HOST_POST + "/api/app/activity/info";

    protected static final String URL_GET_SIGN = HOST_POST + "/api/children/pay/sdk/sign";
    protected static final String URL_GET_SIGN_gray = HOST_POST_gray + "/api/children/pay/sdk/sign";
    //bftv获取签名
    protected static final String URL_GET_BFTV_SIGN = HOST_POST + "/api/children/pay/sdk/sign";
    protected static final String URL_GET_BFTV_SIGN_gray = HOST_POST_gray + "/api/children/pay/sdk/sign";
    protected static final String URL_PAY_CONSUME = HOST_POST + "/api/children/pay/consume";
    protected static final String URL_STAR_CONSUME = HOST_POST + "/api/children/star/consume";

    // 获取支付的订单号信息
    protected static final String URL_PAY_ORDER = HOST_POST + "/api/children/pay/order";
    protected static final String URL_GET_PAY_STATUS = HOST_POST + "/api/children/pay/orderStatus";

    protected static final String URL_GET_ADDRESS = HOST_POST + "/api/shopping/receiver/query";

    protected static final String URL_UPLAOD_RESULT = HOST_POST + "/api/children/test/uploadResult";

    //提交测试结果
    protected static final String URL_UPLOAD_TEST_RESULT = HOST_POST + "/api/children/test/uploadResult";

    //获取个人中心
    protected static final String URL_GET_PERSONALCENTER_DATA = HOST_POST + "/api/children/personalCenter/getData";

    /**
     * Set from the first execute argument inside doInBackground before preRequest runs; stays null
     * when execute is given no arguments.
     */
    protected T mParams;
    /**
     * May be null, and every call site checks it; its methods are invoked from the worker thread,
     * not the UI thread.
     */
    protected IRequestCallback<T> mCallback;

    protected Context mContext;
    protected String mAppKey;
    protected String mPkgName;

    public BaseTask(Context cxt, IRequestCallback<T> callback) {
        this(cxt, null, callback);
    }

    /**
     * Reads the package name at once, so cxt must not be null; the two-argument constructor passes
     * a null appKey here.
     */
    public BaseTask(Context cxt, String appKey, IRequestCallback<T> callback) {
        mContext = cxt;
        mCallback = callback;
        mAppKey = appKey;
        mPkgName = mContext.getPackageName();
    }

    @Override
    protected Void doInBackground(T... params) {
        // Checking cancellation first means a task cancelled before it starts makes no request and
        // fires no callback.
        if (isCancelled()) {
            return null;
        }

        // Only params[0] is kept; any further arguments are ignored.
        if (params != null) {
            if (params.length > 0) {
                mParams = params[0];
            }
        }

        // preRequest runs after mParams is set so that it can inspect them; a false return reports
        // -1005 and skips the request entirely.
        if (!preRequest()) {
            if (mCallback != null) {
                mCallback.onFailure(-1005, null);
            }
            Log.i(TAG, "param is invalid. ");
            return null;
        }

        String result = doRequest();
        // A task cancelled while the request was in flight returns silently, so the callback sees
        // neither success nor failure.
        if (isCancelled()) {
            return null;
        }

        // A null or empty reply, including the empty string subclasses return when their HTTP call
        // throws, is reported as -1002.
        if (TextUtils.isEmpty(result)) {
            if (mCallback != null) {
                mCallback.onFailure(-1002, null);
            }
            Log.i(TAG, "result is empty. ");
            return null;
        }

        needAESDecode();

        Log.i(TAG, "result = " + result);

        // A parse exception only leaves obj null, which the else branch below turns into -1000.
        JSONObject obj = null;
        try {
            obj = JSONObject.parseObject(result);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (obj != null) {
            // The shown subclasses return true after calling back themselves; false means no
            // callback happened yet, so the failure is reported here with the reply's retCode and
            // retMsg.
            if (!onRequestFinish(obj)) {
                if (mCallback != null) {
                    mCallback.onFailure(obj.getIntValue("retCode"), obj.getString("retMsg"));
                }
            }
        } else {
            if (mCallback != null) {
                mCallback.onFailure(-1000, null);
            }
        }

        return null;
    }

    /**
     * 开始请求前的准备操作，比如参数检测等
     *
     * @return 如果在请求前就判断为非法参数，返回false. 否则，返回true.
     */
    protected abstract boolean preRequest();

    protected abstract boolean needAESDecode();

    /**
     * 请求时执行的操作
     *
     * @return 请求返回的结果
     */
    protected abstract String doRequest();

    /**
     * 根据请求的结果，进行触发相应的回调操作。
     *
     * @param result 请求返回的结果
     * @return 如果返回结果有错误，返回false. 否则，返回true.
     */
    protected abstract boolean onRequestFinish(JSONObject result);

    /**
     * Returns null both for null or empty input and for text that fails to parse, so callers
     * null-check instead of catching.
     */
    protected JSONObject parseJSONObjectData(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject obj = null;
        try {
            obj = JSONObject.parseObject(result);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return obj;
    }

    /**
     * Same contract as parseJSONObjectData but for a JSON array: null on empty input or on a parse
     * failure.
     */
    protected JSONArray parseJSONArrayData(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONArray array = null;
        try {
            array = JSONObject.parseArray(result);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return array;
    }

    /**
     * Encodes as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c"; null or empty input, or an
     * encoding exception, yields "", so the result is never null.
     */
    protected String getURLEncodeString(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                return URLEncoder.encode(url, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return "";
    }

    /**
     * Builds nine key=value pairs joined by & with no leading or trailing &, so callers append
     * further pairs starting with &. Values are appended as the helpers return them, and a null
     * value appears as the text "null".
     */
    @NonNull
    protected String getBasicParameters() {
        String platType = FunPaySDK.getInstance().getPlatType();
        String version = Utils.getAppVersionName(mContext, "tv.fun.flashcards");
        String sid = DeviceUtil.getDeviceBrand(mContext);
        String channel = android.os.Build.MODEL;
        if (channel != null) {
            // Spaces are removed from the device model, e.g. "Model X 2" becomes "ModelX2".
            channel = channel.replace(" ", "");
        }
        String accountId = UserAccountHelper.INSTANCE.getMacUserId(mContext);
        String mac = MacUtils.getMac();
        String token = UserAccountHelper.INSTANCE.getMacUserToken(mContext);
        String chipType = SystemPropertyUtil.getSystemProperty("persist.sys.chiptype");
        String channelId = DeviceUtil.getAppChannel();

        StringBuilder sb = new StringBuilder();
        sb.append("plat_type=").append(platType);
        sb.append("&version=").append(version);
        sb.append("&sid=").append(sid);
        sb.append("&channel=").append(channel);
        sb.append("&chiptype=").append(chipType);
        sb.append("&account_id=").append(accountId);
        sb.append("&mac=").append(mac);
        sb.append("&token=").append(token);
        sb.append("&channelId=").append(channelId);

        return sb.toString();
    }
}
