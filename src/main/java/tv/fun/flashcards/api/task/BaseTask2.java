/*
 * Base for the app's network tasks: it runs one request on an AsyncTask worker thread and routes
 * the outcome to a Callback. runRequest takes the first execute argument as the request and checks
 * it with validateParams. It then lets the subclass perform the call in buildUrl, parses the
 * returned text as JSON and gives it to handleResponse. Subclasses decide success themselves; when
 * handleResponse returns false, the base reports the reply's retCode and retMsg as a failure.
 * buildCommonParams supplies the shared device and account query fields that most subclasses here
 * start from.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.DeviceHelper;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.SystemPropertyUtil2;
import tv.fun.flashcards.c.LoginHelper;

/**
 * 网络请求基类
 *
 */
public abstract class BaseTask2<T> extends AsyncTask {
    private static final String TAG = "FCBaseTask";

    protected String packageName;

    protected Context context;
    /**
     * Set from the first execute argument before validateParams runs; subclasses cast it to the
     * request type they expect.
     */
    protected T request;

    /**
     * Callbacks are invoked from doInBackground, so they run on the worker thread, not the UI
     * thread.
     */
    protected Callback<T> callback;

    protected String tag;

    public BaseTask2(Context context, String tag, Callback<T> callback) {
        this.context = context;
        this.callback = callback;
        this.tag = tag;
        packageName = this.context.getPackageName();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Every execute argument is passed on, but runRequest keeps only the first.
        return runRequest((T[]) params);
    }

    /**
     * Returns null on every path; results reach the caller only through the callback. Cancellation
     * is checked before starting and again after buildUrl; later cancels are left to the
     * subclasses' own isCancelled checks.
     */
    protected Void runRequest(T... params) {
        if (isCancelled()) {
            return null;
        }

        // With no arguments, request keeps its earlier value, which is null on a new task.
        if (params != null && params.length > 0) {
            request = params[0];
        }
        if (!validateParams()) {
            if (callback != null) {
                callback.onFailure(-1005, null);
            }
            Log.i(TAG, "param is invalid. ");
            return null;
        }

        // In the subclasses here, buildUrl performs the network call; its return value is parsed
        // below as the JSON reply, not used as a URL.
        String url = buildUrl();
        if (isCancelled()) {
            return null;
        }

        // An empty reply is reported as -1002. This includes the empty string the payment tasks
        // return when their call throws.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(-1002, null);
            }
            Log.i(TAG, "result is empty. ");
            return null;
        }

        isCacheable();

        Log.i(TAG, "result = " + url);
        JSONObject result = null;
        try {
            // Text that fails to parse throws here and leaves result null, which is reported as
            // -1000.
            result = JSONObject.parseObject(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null) {
            boolean flag = handleResponse(result);
            // A false return means the subclass did not consume the reply, so the base reports it.
            // For example, {"retCode":500,"retMsg":"busy"} becomes onFailure(500, "busy").
            if (!flag && callback != null) {
                callback.onFailure(result.getIntValue("retCode"), result.getString("retMsg"));
            }
        } else {
            if (callback != null) {
                callback.onFailure(-1000, null);
            }
        }

        return null;
    }

    protected abstract String buildUrl();

    protected abstract boolean isCacheable();

    protected abstract boolean validateParams();

    protected abstract boolean handleResponse(JSONObject response);

    /**
     * Returns "" for null or empty input, otherwise the UTF-8 form encoding; for example, "a b&c"
     * becomes "a+b%26c".
     */
    protected String encode(String value) {
        String ret = "";

        try {
            if (!TextUtils.isEmpty(value)) {
                ret = URLEncoder.encode(value, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @NonNull
    protected String buildCommonParams() {
        String platType = LoginHelper.INSTANCE.getPlatType();// 平台号
        String version = AppUtils.getVersionName(context, "tv.fun.flashcards");// 版本号
        String sid = DeviceUtil2.getDeviceBrand(context);// 序列号

        String model = Build.MODEL;
        if (model != null) {
            model = model.replace(" ", "");
        }

        String accountId = MacAccount.INSTANCE.getAccountId(context);
        String mac = DeviceHelper.getDeviceId();
        String token = MacAccount.INSTANCE.getAccountToken(context);
        String chiptype = SystemPropertyUtil2.getSystemProperty("persist.sys.chiptype");
        String channelId = DeviceUtil2.getChannelId();
        StringBuilder sb = new StringBuilder();
        sb.append("plat_type=").append(platType);
        sb.append("&version=").append(version);
        sb.append("&sid=").append(sid);
        sb.append("&channel=").append(model);
        sb.append("&chiptype=").append(chiptype);
        sb.append("&account_id=").append(accountId);
        sb.append("&mac=").append(mac);
        sb.append("&token=").append(token);
        sb.append("&channelId=").append(channelId);
        return sb.toString();
    }
}
