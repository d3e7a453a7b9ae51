/*
 * Asks the server to send a verification code to a phone number. It AES-encrypts the phone, device
 * MAC and package name with the app key and posts them with the package name in clear. On retCode
 * 200 it hands retCode, retMsg and the raw data string to the callback; other codes go to
 * BaseTask's failure path.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import com.obrilor.sdk.internal.bean.response.Common1Response;
import com.obrilor.sdk.util2.AesUtils;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

/**
 * 获取验证码任务
 *
 */
class GetVerifyCodeTask extends BaseTask {

    public GetVerifyCodeTask(Context context, String appKey, IRequestCallback<Common1Response> callback) {
        super(context, appKey, callback);
    }

    @Override
    protected boolean preRequest() {
        // A Common1Request is required. With no execute argument, mParams is null and BaseTask
        // reports -1005 without making any request.
        return null != mParams && mParams instanceof Common1Request;
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    protected String doRequest() {
        Common1Request params = (Common1Request) mParams;
        String mac = Utils.getMac();

        JSONObject dataJsonObj = new JSONObject();
        dataJsonObj.put("phone", params.getParam());
        dataJsonObj.put("mac", mac);
        dataJsonObj.put("appPkgName", mPkgName);

        String sign = AesUtils.encrypt(JSON.toJSONString(dataJsonObj), mAppKey);

        JSONObject postDataObj = new JSONObject();
        postDataObj.put("appPkgName", mPkgName);
        postDataObj.put("sign", sign);

        return HttpClient.sendPost(BaseTask.URL_VERIFYCODE, JSON.toJSONString(postDataObj));
    }

    @Override
    protected boolean onRequestFinish(JSONObject jsonObject) {
        // getIntValue gives 0 when retCode is absent, so such a reply falls through to the failure
        // path with that 0.
        int retCode = jsonObject.getIntValue("retCode");

        if (retCode == 200) {
            String retMsg = jsonObject.getString("retMsg");
            String data = jsonObject.getString("data");
            Common1Response response = new Common1Response(retCode, retMsg, data);

            if (null != mCallback) {
                mCallback.onSuccess(response);
            }

            return true;
        }
        return false;
    }

}
