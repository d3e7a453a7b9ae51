/*
 * Requests a code for a phone number. It builds an MD5 digest over the phone, MAC, current time
 * and app key, then wraps that digest together with those fields in an AES-encrypted sign and
 * posts it. On retCode 200 it passes retCode, retMsg and the raw data string to the callback as a
 * Common1Response.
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
import com.obrilor.sdk.utils.MD5Util;
import com.obrilor.sdk.utils.Utils;

/**
 * 获取Fun码任务
 *
 */
class GetFunCodeTask extends BaseTask {

    public GetFunCodeTask(Context context, String appKey, IRequestCallback<Common1Response> callback) {
        super(context, appKey, callback);
    }

    @Override
    protected boolean preRequest() {
        return null != mParams && mParams instanceof Common1Request;
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    protected String doRequest() {
        String phone = ((Common1Request) mParams).getParam();

        String mac = Utils.getMac();
        // The same millisecond timestamp string goes into the MD5 input and into the "random"
        // field, which ties the digest to the values sent.
        String time = String.valueOf(System.currentTimeMillis());

        // The parts are joined with no separators. For example, phone "123", mac "aa:bb", time
        // "1700" and key "k" hash the string "123aa:bb1700k".
        String signStr = MD5Util.getMD5Hex(phone + mac + time + mAppKey);

        JSONObject dataJsonObj = new JSONObject();
        dataJsonObj.put("phone", phone);
        dataJsonObj.put("random", time);
        // The device MAC is sent under the key "account" here, not "mac".
        dataJsonObj.put("account", mac);
        dataJsonObj.put("sign", signStr);

        String sign = AesUtils.encrypt(JSON.toJSONString(dataJsonObj), mAppKey);

        JSONObject postDataObj = new JSONObject();
        postDataObj.put("appPkgName", mPkgName);
        postDataObj.put("sign", sign);

        return HttpClient.sendPost(BaseTask.URL_FUN_CODE, JSON.toJSONString(postDataObj));
    }

    @Override
    protected boolean onRequestFinish(JSONObject jsonObject) {
        // getIntValue yields 0 for a missing retCode. That is not 200, so the reply falls through
        // to BaseTask's failure path.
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
