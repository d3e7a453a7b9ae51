/*
 * Logs a user in by one of three modes chosen from LoginRequest.getType(), then saves the returned
 * account and reports it to the callback. doRequest builds a JSON body for the chosen mode,
 * AES-encrypts it with mAppKey into a sign, and posts it with appPkgName to the login endpoint.
 * onRequestFinish reads the reply's data object, stores an account record through UserAccountStore
 * and passes the login id and password to onSuccess. preRequest checks that mParams is a
 * LoginRequest, which the casts in both other methods rely on.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.UserAccountStore;
import com.obrilor.sdk.internal.bean.request.LoginRequest;
import tv.fun.flashcards.paysdk.http.response.Common2Response;
import com.obrilor.sdk.util2.AesUtils;
import com.obrilor.sdk.utils.FunLog;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

@SuppressWarnings("unchecked")
class LoginTask extends BaseTask {

    public LoginTask(Context context, String pkgName, IRequestCallback<Common2Response> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected String doRequest() {
        LoginRequest params = (LoginRequest) mParams;
        String url = null;
        String userName = params.getUserName();
        // The MAC is read once and sent as "mac" in every mode.
        String mac = Utils.getMac();
        String sign;
        // Type 1 is a device login: the account name is replaced by the MAC even if the request
        // carried a name, and id and token come from the credentials UserAccountStore holds.
        if (1 == params.getType()) {
            userName = Utils.getMac();
            String accountId = UserAccountStore.INSTANCE.getUserId(mContext);
            String token = UserAccountStore.INSTANCE.getUserToken(mContext);
            JSONObject param = new JSONObject();
            param.put("accountName", userName);
            param.put("accountId", accountId);
            param.put("mac", mac);
            param.put("appPkgName", mPkgName);
            FunLog.i("BaseTask", "LoginTask, doRequest, 1", JSON.toJSONString(param) + ", mPkgName=" + mPkgName);
            // The token is added after the log line, so the logged JSON leaves it out while the
            // encrypted sign still includes it.
            param.put("token", token);
            sign = AesUtils.encrypt(JSON.toJSONString(param), mAppKey);
        } else if (2 == params.getType()) {
            // Type 2 needs a saved record for this user name, and takes its accountId and token
            // from that record.
            UserAccountStore.AccountRecord account = UserAccountStore.INSTANCE.findAccountByName(mContext, userName);
            // With no saved record the task reports -1008, returns null and sends no request.
            if (null == account) {
                if (null != mCallback) {
                    mCallback.onFailure(-1008, null);
                }
                FunLog.i("BaseTask", "LoginTask, doRequest, 2", "account == null");
                return null;
            }

            JSONObject param = new JSONObject();
            param.put("accountName", userName);
            param.put("mac", mac);
            param.put("appPkgName", mPkgName);
            param.put("accountId", account.accountId);
            FunLog.i("BaseTask", "LoginTask, doRequest, 2", JSON.toJSONString(param) + ", mPkgName=" + mPkgName);
            param.put("token", account.token);
            sign = AesUtils.encrypt(JSON.toJSONString(param), mAppKey);
        } else {
            // Any other type is a password login; a null or empty password reports -1005 and stops
            // before any request.
            String password = params.getPassword();
            if (TextUtils.isEmpty(password)) {
                if (null != mCallback) {
                    mCallback.onFailure(-1005, null);
                }
                FunLog.i("BaseTask", "LoginTask, doRequest, 3", "TextUtils.isEmpty(password)");
                return null;
            }
            JSONObject param = new JSONObject();
            param.put("accountName", userName);
            param.put("mac", mac);
            param.put("appPkgName", mPkgName);
            FunLog.i("BaseTask", "LoginTask, doRequest, 3", JSON.toJSONString(param) + ", mPkgName=" + mPkgName);
            // Base64.DEFAULT appends a line break to the encoding, and getBytes() uses the
            // platform charset; the password is added only after logging.
            param.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
            sign = AesUtils.encrypt(JSON.toJSONString(param), mAppKey);
        }
        url = "https://tv-api.example/app/v1/account/login";
        // The outer body carries just appPkgName and the sign, so every login field travels inside
        // the encrypted sign.
        JSONObject signJO = new JSONObject();
        signJO.put("appPkgName", mPkgName);
        signJO.put("sign", sign);
        return HttpClient.sendPost(url, JSON.toJSONString(signJO));
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    protected boolean onRequestFinish(JSONObject retJO) {
        // Only retCode 200 is handled here; any other code returns false.
        int retCode = retJO.getInteger("retCode");
        if (200 == retCode) {
            String data = retJO.getString("data");
            JSONObject dataJO = parseJSONObjectData(data);
            // A missing or unparsable data object reports -1002 but still returns true, since the
            // reply has been dealt with.
            if (null == dataJO) {
                if (null != mCallback) {
                    mCallback.onFailure(-1002, null);
                }
                return true;
            }
            LoginRequest params = (LoginRequest) mParams;
            String gameLoginId = dataJO.getString("gameLoginId");
            String gamePwd = dataJO.getString("gamePwd");
            String accountName = dataJO.getString("accountName");
            String token = dataJO.getString("token");
            String accountId = dataJO.getString("accountId");
            JSONObject param = new JSONObject();
            param.put("accountName", accountName);
            param.put("accountId", accountId);
            // accountType is taken from the request, not from the mode: a type 1 request created
            // with the name "alice" still saves 1, because doRequest only overwrote its local copy
            // of the name.
            param.put("accountType", TextUtils.isEmpty(params.getUserName()) ? 0 : 1);
            param.put("token", token);
            param.put("time", System.currentTimeMillis());
            // The record is keyed by the account name the server returned, which can differ from
            // the name in the request.
            UserAccountStore.INSTANCE.saveAccount(mContext, accountName, param);
            if (null != mCallback) {
                // The response mirrors accountType: a null name with 0 for a nameless request,
                // otherwise the server's accountName with 1.
                if (TextUtils.isEmpty(params.getUserName())) {
                    mCallback.onSuccess(new Common2Response(null, 0, gameLoginId, gamePwd));
                } else {
                    mCallback.onSuccess(new Common2Response(accountName, 1, gameLoginId, gamePwd));
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean preRequest() {
        // An instanceof check is already false for null, so the null test adds nothing to the
        // result.
        return null != mParams && mParams instanceof LoginRequest;
    }
}
