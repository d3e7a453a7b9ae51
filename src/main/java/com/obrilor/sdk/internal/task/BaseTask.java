/*
 * Runs one HTTP API call on an AsyncTask worker thread through a fixed pipeline that subclasses
 * fill in. preRequest validates the single input parameter and doRequest sends the request and
 * returns the raw body. The body is then optionally AES-decrypted with the app key, parsed as a
 * JSON object and handed to onRequestFinish. Failures along the way become onFailure calls
 * carrying a negative local code or the server's retCode and retMsg, while success is reported by
 * the subclass itself. All of these callbacks are invoked from doInBackground, so they run on the
 * worker thread.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.util2.AesUtils;
import com.obrilor.sdk.utils.FunLog;

/**
 * 任务基类
 *
 * @param <T> 请求的参数类型
 */
abstract class BaseTask<T> extends AsyncTask<T, Void, Void> {

    protected static final String TAG = "BaseTask";

    protected static final String URL_LOGIN = "https://api.tvsdk.example/app/v1/account/login";//账号登录
    protected static final String URL_REGISTER_PHONE = "https://api.tvsdk.example/app/v1/phone/register";//手机号注册账号
    protected static final String URL_REGISTER_MAC = "https://api.tvsdk.example/app/v1/mac/register";//mac注册账号
    protected static final String URL_MAC_TRANSFER_PHONE = "https://api.tvsdk.example/app/v1/mac/transfer/phone";//mac转手机号
    protected static final String URL_CHECK_REGISTERED = "https://api.tvsdk.example/app/v1/phone/registered";//查询手机号是否已注册
    protected static final String URL_PAY_GATEWAY = "https://api.tvsdk.example/api/gateway/getGateway";//获取支付方式

    protected static final String URL_RESET_PWD = "https://api.tvsdk.example/app/v1/phone/resetpwd";//重置密码
    protected static final String URL_FUN_CODE = "https://api.tvsdk.example/app/v1/phone/funcode";//获取Fun码

    /**
     * The two URLs ending in '?' take a query string appended directly, as GetMacAccountTask does
     * for the MAC account lookup.
     */
    protected static final String URL_GET_APPKEY = "https://api.tvsdk.example/app/v1/key?";// 获取授权信息
    protected static final String URL_GET_MAC_ACCOUNT = "https://account.tvportal.example/api/account/login?";// 获取MAC用户信息

    protected static final String URL_VERIFYCODE = "https://api.tvsdk.example/app/v1/phone/sendcode";//发送验证码

    protected static final String URL_PAY_ORDER = "https://api.tvsdk.example/app/v1/pay/order";//支付

    protected Context mContext;
    /**
     * AES key used for request encryption and response decryption. It is null when the task is
     * built through the two-argument constructor, which GetMacAccountTask pairs with needAESDecode
     * returning false.
     */
    protected String mAppKey;

    protected String mPkgName;

    protected IRequestCallback<T> mCallback;

    /**
     * Set from the first execute argument at the start of doInBackground. It stays null when
     * execute is called with no arguments, which is why subclasses check it in preRequest.
     */
    protected T mParams;

    public BaseTask(Context context, IRequestCallback<T> callback) {
        this(context, null, callback);
    }

    public BaseTask(Context context, String appKey, IRequestCallback<T> callback) {
        mContext = context;
        mCallback = callback;
        mAppKey = appKey;

        // getPackageName dereferences the context, so a null Context fails here at construction,
        // before execute is called. The package name is later sent as appPkgName.
        mPkgName = mContext.getPackageName();
    }

    @Override
    protected Void doInBackground(T... params) {
        // Only the first argument is used; any extra execute arguments are ignored.
        if (null != params && params.length > 0) {
            mParams = params[0];
        }

        // -1005 means the parameter check rejected the input; no network call is made in that
        // case.
        if (!preRequest()) {
            if (null != mCallback) {
                mCallback.onFailure(-1005, null);
            }
            //参数校验失败，不执行接口请求
            FunLog.i(TAG, getClass().getSimpleName(), "param is invalid. ");
            return null;
        }

        String result = doRequest();

        // Only non-empty bodies are decrypted. An empty or null body is reported as -1002 instead,
        // and parsing is skipped.
        if (!TextUtils.isEmpty(result)) {
            if (needAESDecode()) {
                result = AesUtils.decrypt(result, mAppKey);
            }
        } else {
            if (null != mCallback) {
                mCallback.onFailure(-1002, null);
            }
            //请求结果为空，不继续解析
            FunLog.i(TAG, getClass().getSimpleName(), "result is empty. ");
            return null;
        }

        //结果中可能含有token、密码，不输出内容
        FunLog.i(TAG, getClass().getSimpleName(), "result received. ");
        JSONObject jsonObject = null;
        // A parse error is caught and leaves jsonObject null. That case is reported below as -1000
        // after the stack trace is printed.
        try {
            jsonObject = JSONObject.parseObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != jsonObject) {
            // A false return means the server rejected the call, and the response's own retCode
            // and retMsg are forwarded. A subclass that has already notified the callback must
            // return true to avoid a second report, as BoundTransferTask does after sending -1002
            // for missing data.
            boolean isSuccess = onRequestFinish(jsonObject);
            if (!isSuccess && null != mCallback) {
                //result失败
                mCallback.onFailure(jsonObject.getIntValue("retCode"), jsonObject.getString("retMsg"));
            }
        } else if (null != mCallback){
            //result解析失败
            mCallback.onFailure(-1000, null);
        }

        return null;
    }

    /**
     * 接口请求前的参数合法性判断
     *
     * @return 参数是否合法
     */
    protected abstract boolean preRequest();

    /**
     * 执行接口请求
     *
     * @return 请求到的结果
     */
    protected abstract String doRequest();

    /**
     * 请求结果是否需要AES解密
     *
     * @return 是否需要AES解密
     */
    protected abstract boolean needAESDecode();

    /**
     * 请求结束后的数据处理，此方法不能做耗时操作
     *
     * @param jsonObject 请求到的json数据
     * @return 数据是否请求成功且解析成功
     */
    protected abstract boolean onRequestFinish(JSONObject jsonObject);

    /**
     * Lenient helper for nested JSON strings such as the "data" field. It returns null for empty
     * input or for text that fails to parse, instead of throwing.
     */
    protected JSONObject parseJSONObjectData(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Same contract for arrays: it returns null on empty input or on a parse error.
     */
    protected JSONArray parseJSONArrayData(String obj) {
        if (TextUtils.isEmpty(obj)) {
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = JSONObject.parseArray(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

}
