/*
 * Registers an account either for the device alone or with a phone number, password and code, then
 * saves the new account. doRequest picks the mode from param1: if it is empty, the MAC and the
 * stored user id and token go to the MAC endpoint; otherwise param1 to param3 go to the phone
 * endpoint. In both modes the body is AES-encrypted with mAppKey into a sign and posted with
 * appPkgName. onRequestFinish saves the returned account, may store new user credentials, and
 * reports the result to the callback.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.UserAccountStore;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import tv.fun.flashcards.paysdk.http.response.Common2Response;
import com.obrilor.sdk.util2.AesUtils;
import com.obrilor.sdk.utils.FunLog;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

class RegisterTask extends BaseTask {

    public RegisterTask(Context context, String pkgName, IRequestCallback<Common2Response> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected String doRequest() {
        Common2Request params = (Common2Request) mParams;
        String url = null;
        String sign;
        String mac = Utils.getMac();
        JSONObject param;
        // A null or empty param1 selects device registration; the MAC then acts as both
        // accountName and mac.
        if (TextUtils.isEmpty(params.getParam1())) {
            String accountId = UserAccountStore.INSTANCE.getUserId(mContext);
            String token = UserAccountStore.INSTANCE.getUserToken(mContext);
            param = new JSONObject();
            param.put("accountName", mac);
            param.put("accountId", accountId);
            param.put("mac", mac);
            param.put("appPkgName", mPkgName);
            param.put("token", token);
            // Here the token is part of the encrypted sign but never reaches a log line.
            sign = AesUtils.encrypt(JSON.toJSONString(param), mAppKey);
            url = "https://tv-api.example/app/v1/mac/register";
        } else {
            param = new JSONObject();
            param.put("accountName", params.getParam1());
            // Phone mode needs param2, since getBytes() is called on it directly; the password is
            // Base64-encoded with DEFAULT flags, which adds a trailing line break.
            param.put("password", Base64.encodeToString(params.getParam2().getBytes(), Base64.DEFAULT));
            param.put("mac", mac);
            // param3 is sent as "code".
            param.put("code", params.getParam3());
            param.put("appPkgName", mPkgName);
            sign = AesUtils.encrypt(JSON.toJSONString(param), mAppKey);
            url = "https://tv-api.example/app/v1/phone/register";
        }
        JSONObject signJO = new JSONObject();
        signJO.put("appPkgName", mPkgName);
        signJO.put("sign", sign);
        String result = HttpClient.sendPost(url, JSON.toJSONString(signJO));
        // The log line is written after the POST and shows only the outer body, whose payload is
        // already encrypted.
        FunLog.i("BaseTask", "RegisterTask, doRequest", JSON.toJSONString(signJO) + ", mPkgName=" + mPkgName);
        return result;
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    public boolean onRequestFinish(JSONObject retJO) {
        int retCode = retJO.getInteger("retCode");
        if (200 == retCode) {
            String data = retJO.getString("data");
            JSONObject dataJO = parseJSONObjectData(data);
            // A missing or unparsable data object reports -1002 and returns true.
            if (null == dataJO) {
                if (null != mCallback) {
                    mCallback.onFailure(-1002, null);
                }
                return true;
            }
            Common2Request params = (Common2Request) mParams;
            String gameLoginId = dataJO.getString("gameLoginId");
            String gamePwd = dataJO.getString("gamePwd");
            String token = dataJO.getString("token");
            String accountName = dataJO.getString("accountName");
            String accountId = dataJO.getString("accountId");
            JSONObject param = new JSONObject();
            param.put("accountName", accountName);
            param.put("accountId", accountId);
            // accountType is 0 for device registration and 1 for phone registration, e.g. param1
            // "13800000000" saves 1.
            param.put("accountType", TextUtils.isEmpty(params.getParam1()) ? 0 : 1);
            param.put("token", token);
            param.put("time", System.currentTimeMillis());
            // The record is keyed by the accountName the server returned.
            UserAccountStore.INSTANCE.saveAccount(mContext, accountName, param);

            // Credentials are set only for device registration, and only when UserAccountStore
            // does not yet report a user id, so an existing id is not replaced.
            if (TextUtils.isEmpty(params.getParam1()) && TextUtils.isEmpty(UserAccountStore.INSTANCE.getUserId(mContext))) {
                UserAccountStore.INSTANCE.setUserCredentials(accountId, token);
            }

            if (null != mCallback) {
                // The callback result follows the same split as accountType: a null name with 0,
                // or the server's accountName with 1.
                if (TextUtils.isEmpty(params.getParam1())) {
                    mCallback.onSuccess(new Common2Response(null, 0, gameLoginId, gamePwd));
                } else {
                    mCallback.onSuccess(new Common2Response(accountName, 1, gameLoginId, gamePwd));
                }
            }
        } else {
            // Any retCode other than 200 returns false.
            return false;
        }
        return true;
    }

    @Override
    protected boolean preRequest() {
        return null != mParams && mParams instanceof Common2Request;
    }
}
