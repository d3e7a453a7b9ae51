/*
 * Skeleton for background tasks that fetch a JSON response and report it through a TaskCallback.
 * Callers pass the request object as the first execute argument; runTask stores it in param,
 * checks isValid, gets the response text from buildUrl, optionally XOR-decodes it with key, parses
 * it with fastjson and lets handleResponse report the outcome. Because the callback is invoked
 * from doInBackground, it runs on the AsyncTask worker thread, not the UI thread.
 */
package tv.fun.flashcards.f.a.c;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.sdk.api.TaskCallback;
import tv.fun.flashcards.common.utils.AppInfo;
import tv.fun.flashcards.common.utils.DeviceIdHelper;
import tv.fun.flashcards.common.utils.DeviceInfo;
import tv.fun.flashcards.common.utils.SystemPropertyUtil2;

/***************************************************************************
 *  功能描述: 任务基类
 **************************************************************************/


public abstract class BaseTask2<T> extends AsyncTask {
    protected String packageName;                       //包名
    protected String key;                               //解密Key
    protected T param;                                  //请求参数
    protected Context context;                          //上下文
    protected TaskCallback<T> callback;                       //回调

    @Override
    protected Object doInBackground(Object[] params) {
        // The unchecked cast lets runTask take the raw execute arguments; runTask returns null on
        // every path, so onPostExecute gets no result.
        return runTask((T[]) params);
    }

    public BaseTask2(Context context, String key, TaskCallback<T> callback) {
        this.context = context;
        this.callback = callback;
        this.key = key;
        packageName = this.context.getPackageName();
    }

    protected Void runTask(T... params) {

        if (isCancelled()) {
            return null;
        }

        if (params != null && params.length > 0) {
            param = params[0];
        }

        // 参数校验
        if (!isValid()) {
            // Error -1005 is reported before any request is made when isValid rejects the
            // parameter.
            if (callback != null) {
                callback.onError(-1005, null);
            }
            Log.i("FCBaseTask", "param is invalid. ");
            return null;
        }

        //获取请求结果
        String result = buildUrl();
        // Checked again because the request in buildUrl can take long; a task cancelled meanwhile
        // ends without any callback.
        if (isCancelled()) {
            return null;
        }

        if (TextUtils.isEmpty(result)) {
            if (callback != null) {
                callback.onError(-1002, null);
            }
            Log.i("FCBaseTask", "result is empty. ");
            return null;
        }

        // Decoding runs on the raw text before parsing; xorDecode returns null if anything in it
        // throws.
        if (needsDecode()) {
            StringBuffer sbBase64 = new StringBuffer(result);
            result = XorCodec.xorDecode(sbBase64, key);
        }

        Log.i("FCBaseTask", "result = " + result);

        // 解析结果
        JSONObject jobj = null;
        try {
            jobj = JSONObject.parseObject(result);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (jobj != null) {
            // 请求成功
            if (!handleResponse(jobj)) {
                if (callback != null) {
                    callback.onError(jobj.getIntValue("retCode"), jobj.getString("retMsg"));
                }
            }
        } else {
            // 失败
            if (callback != null) {
                // Text that parseObject threw on, or parsed to null, becomes error -1000.
                callback.onError(-1000, null);
            }
        }

        return null;
    }

    /**
     * Returns the UTF-8 form-encoded source, or an empty string for null or empty input; for
     * example "a b" becomes "a+b".
     */
    protected String urlEncode(String source) {
        String result = "";
        try {
            if (!TextUtils.isEmpty(source)) {
                result = URLEncoder.encode(source, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }

    @NonNull
    protected String buildCommonParams() {
        String appVersion = AppInfo.getAppVersionName(this.context, AppConfig.getInstance().getServerUrl());
        String sid = DeviceInfo.getBrand(this.context);
        String channel = android.os.Build.MODEL;
        String accountid = AppConfig.getInstance().getAppKey();
        String mac = DeviceIdHelper.getDeviceId();
        String token = AppConfig.getInstance().getAppSecret();
        String chipType = SystemPropertyUtil2.getSystemProperty("persist.sys.chiptype");
        String channelId = AppConfig.getInstance().getChannel();
        String model = DeviceInfo.getDeviceModel();
        StringBuffer sb = new StringBuffer();
        if(channel!=null) {
            channel = channel.replace(" ", "");
        }
        // The model is DeviceInfo's value only on API level 19 or above with AppConfig loaded;
        // otherwise the fixed string MBX_DM1001 is sent.
        sb.append("&plat_type=funtv").append("&model=").append(android.os.Build.VERSION.SDK_INT >= 19 && AppConfig.getInstance().isLoaded() ? model : "MBX_DM1001").append("&version=").append(appVersion).append("&sid=").append(sid).append("&channel=").append(channel).append("&chiptype=").append(chipType).append("&mac=").append(mac).append("&channelId=").append(channelId).append("&account_id=").append(accountid).append("&token=").append(token).append("&app=").append("flashcards");
        return sb.toString();
    }

    protected abstract boolean isValid();

    /**
     * Must return true when it has already reported to the callback, false to let runTask send
     * onError.
     */
    protected abstract boolean handleResponse(JSONObject jobj);

    /**
     * Performs the request and returns the response text; runTask treats null or empty as failure.
     */
    protected abstract String buildUrl();

    protected abstract boolean needsDecode();
}
