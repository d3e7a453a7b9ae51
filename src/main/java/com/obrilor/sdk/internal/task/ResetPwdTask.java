/*
 * Resets a phone account's password and saves the account the server returns. doRequest takes the
 * account name, new password and code from param1 to param3, encrypts them together with the MAC
 * and package name into a sign, and posts it. onRequestFinish reads the reply data, saves a record
 * with accountType 1 and reports the login id and password through onSuccess.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.UserAccountStore;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import tv.fun.flashcards.paysdk.http.response.Common2Response;
import com.obrilor.sdk.util2.AesUtils;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

class ResetPwdTask extends BaseTask {

    public ResetPwdTask(Context context, String pkgName, IRequestCallback<Common2Response> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected String doRequest() {
        Common2Request params = (Common2Request) mParams;
        String mac = Utils.getMac();
        JSONObject param = new JSONObject();
        param.put("accountName", params.getParam1());
        // param2 must not be null because getBytes() is called on it directly; DEFAULT Base64 adds
        // a trailing line break to the encoding.
        param.put("password", Base64.encodeToString(params.getParam2().getBytes(), Base64.DEFAULT));
        param.put("mac", mac);
        param.put("code", params.getParam3());
        param.put("appPkgName", mPkgName);
        String sign = AesUtils.encrypt(JSON.toJSONString(param), mAppKey);
        JSONObject signJO = new JSONObject();
        signJO.put("appPkgName", mPkgName);
        signJO.put("sign", sign);
        return HttpClient.sendPost("https://tv-api.example/app/v1/phone/resetpwd", JSON.toJSONString(signJO));
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    protected boolean onRequestFinish(JSONObject retJO) {
        // getIntValue returns 0 when retCode is missing, so such a reply falls to the false branch
        // instead of throwing.
        if (200 == retJO.getIntValue("retCode")) {
            String data = retJO.getString("data");
            JSONObject dataJO = parseJSONObjectData(data);
            // A missing or unparsable data object reports -1002 and returns true.
            if (null == dataJO) {
                if (null != mCallback) {
                    mCallback.onFailure(-1002, null);
                }
                return true;
            }
            String accountName = dataJO.getString("accountName");
            String gameLoginId = dataJO.getString("gameLoginId");
            String gamePwd = dataJO.getString("gamePwd");
            String token = dataJO.getString("token");
            // Unlike login and register, this record has no accountId, because none is read from
            // the reply.
            JSONObject param = new JSONObject();
            param.put("accountName", accountName);
            // A password reset only applies to named accounts, so accountType is always 1 here.
            param.put("accountType", 1);
            param.put("token", token);
            param.put("time", System.currentTimeMillis());
            UserAccountStore.INSTANCE.saveAccount(mContext, accountName, param);
            if (null != mCallback) {
                mCallback.onSuccess(new Common2Response(accountName, 1, gameLoginId, gamePwd));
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
