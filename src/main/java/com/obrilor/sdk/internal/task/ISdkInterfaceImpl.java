/*
 * Single entry point that turns each ISdkInterface call into a new one-shot AsyncTask. It keeps
 * the Context and app key given through its setters, hands them to every task it creates and
 * starts the task with the request object as its only argument. Results come back only through the
 * supplied callback. The same app key also backs the encode and decode helpers, so setContext and
 * setAppKey must run before any request or helper call.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.ISdkInterface;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import com.obrilor.sdk.internal.bean.request.LoginRequest;
import com.obrilor.sdk.internal.bean.request.PayOrderRequest;
import com.obrilor.sdk.internal.bean.response.Common1Response;
import tv.fun.flashcards.paysdk.http.response.Common2Response;
import com.obrilor.sdk.internal.bean.response.FunStateResponse;
import com.obrilor.sdk.internal.bean.response.PayGatewayResponse;
import com.obrilor.sdk.internal.bean.response.PayOrderResponse;
import com.obrilor.sdk.util2.AesUtils;

/**
 * SDK任务封装类
 *
 */

public class ISdkInterfaceImpl implements ISdkInterface {

    private Context mContext;
    private String mAppKey;

    /**
     * Created on the first getInstance call and reused afterwards. The context and key it holds
     * are therefore shared by every task started through it.
     */
    private static ISdkInterfaceImpl sImpl;

    private ISdkInterfaceImpl() {
    }
    @Override
    public void getPayOrder(PayOrderRequest request, IRequestCallback<PayOrderResponse> callback) {
        // A new task is built for each call because an AsyncTask instance can be executed only
        // once.
        PayOrderTask requestVerifyCode = new PayOrderTask(mContext, mAppKey, callback);
        requestVerifyCode.execute(request);
    }
    @Override
    public void getPayGateway(Common2Request request, IRequestCallback<PayGatewayResponse> callback) {
        PayGatewayTask setup = new PayGatewayTask(mContext, mAppKey,callback);
        setup.execute(request);
    }

    public static ISdkInterfaceImpl getInstance() {
        if (null == sImpl) {
            sImpl = new ISdkInterfaceImpl();
        }

        return sImpl;
    }

    /**
     * The key is read when a task is created, so a later change does not affect tasks already
     * started.
     */
    public void setAppKey(String appKey){
        mAppKey=appKey;
    }

    /**
     * The context must be set before any request method, because each BaseTask constructor reads
     * its package name and fails on null.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Encrypts with the current app key. Null or empty input returns null without calling
     * AesUtils.
     */
    public String encode(String str) {
        String sign = null;
        if (!TextUtils.isEmpty(str)) {
            sign = AesUtils.encrypt(str, mAppKey);
        }
        return sign;
    }

    /**
     * Mirror of encode: it decrypts with the current app key, and empty input yields null.
     */
    public String decode(String str) {
        String sign = null;
        if (!TextUtils.isEmpty(str)) {
            sign = AesUtils.decrypt(str, mAppKey);
        }
        return sign;
    }

    @Override
    public void setup(IRequestCallback<Common1Response> callback) {
        // Built without the app key, unlike most other tasks here, and executed with no argument.
        SetupTask setup = new SetupTask(mContext, callback);
        setup.execute();
    }

    @Override
    public void login(LoginRequest requestParams, IRequestCallback<Common2Response> callback) {
        LoginTask login = new LoginTask(mContext, mAppKey, callback);
        login.execute(requestParams);
    }

    @Override
    public void register(Common2Request requestParams, IRequestCallback<Common2Response> callback) {
        RegisterTask register = new RegisterTask(mContext, mAppKey, callback);
        register.execute(requestParams);
    }

    @Override
    public void boundTransfer(Common2Request requestParams, IRequestCallback<Common2Response> callback) {
        BoundTransferTask boundTransfer = new BoundTransferTask(mContext, mAppKey, callback);
        boundTransfer.execute(requestParams);
    }

    @Override
    public void isRegistered(Common1Request requestParams, IRequestCallback<FunStateResponse> callback) {
        GetFunStateTask getFunState = new GetFunStateTask(mContext, mAppKey, callback);
        getFunState.execute(requestParams);
    }

    @Override
    public void requestVerifyCode(Common1Request requestParams, IRequestCallback<Common1Response> callback) {
        GetVerifyCodeTask requestVerifyCode = new GetVerifyCodeTask(mContext, mAppKey, callback);
        requestVerifyCode.execute(requestParams);
    }

    @Override
    public void resetPassword(Common2Request requestParams, IRequestCallback<Common2Response> callback) {
        ResetPwdTask requestVerifyCode = new ResetPwdTask(mContext, mAppKey, callback);
        requestVerifyCode.execute(requestParams);
    }

    @Override
    public void requestFunCode(Common1Request requestParams, IRequestCallback<Common1Response> callback) {
        GetFunCodeTask getFunCode = new GetFunCodeTask(mContext, mAppKey, callback);
        getFunCode.execute(requestParams);
    }

    @Override
    public void getMacAccount(IRequestCallback<Common1Response> callback) {
        // Uses the constructor without an app key, which matches GetMacAccountTask's plain
        // unencrypted reply.
        GetMacAccountTask getMacAccount = new GetMacAccountTask(mContext, callback);
        getMacAccount.execute();

    }
}
