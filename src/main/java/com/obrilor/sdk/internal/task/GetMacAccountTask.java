/*
 * Fetches the device's default account by MAC with a plain GET, with no encryption in either
 * direction. On code 200 it stores user_id and token through UserAccountStore and returns them to
 * the callback.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.UserAccountStore;
import com.obrilor.sdk.internal.bean.response.Common1Response;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

/**
 * 获取MAC默认用户名及token
 *
 */
class GetMacAccountTask extends BaseTask {


    public GetMacAccountTask(Context context, IRequestCallback<Common1Response> callback) {
        super(context, callback);
    }

    @Override
    protected boolean preRequest() {
        return true;
    }

    @Override
    protected boolean needAESDecode() {
        return false;
    }

    @Override
    protected String doRequest() {
        // The MAC and a fixed app code are appended to the query string. The reply is read as
        // plain JSON, since this task has no app key.
        return HttpClient.sendGet(BaseTask.URL_GET_MAC_ACCOUNT + "hardware_code=" + Utils.getMac() + "&app_code=funtv");
    }

    @Override
    protected boolean onRequestFinish(JSONObject jsonObject) {
        // Status is read from "code" here, while BaseTask's failure report still reads "retCode"
        // and "retMsg" from the same object.
        int retCode = jsonObject.getIntValue("code");

        if (retCode == 200) {
            //解析user_name、user_id、token
            jsonObject.getString("user_name");
            String userId = jsonObject.getString("user_id");
            String token = jsonObject.getString("token");

            UserAccountStore.INSTANCE.setUserCredentials(userId, token);

            if (null != mCallback) {
                // userId travels in the retMsg slot and the token in the data slot.
                Common1Response response = new Common1Response(retCode, userId, token);
                mCallback.onSuccess(response);
            }

            return true;
        }

        return false;
    }

}
