/*
 * Moves a MAC-based account onto an account name and password. It posts the name, the
 * Base64-encoded password, the device MAC, a verification code and the package name inside an
 * AES-encrypted sign field. On a 200 reply it reads the new credentials from the decrypted data,
 * saves the account locally under the returned name and reports the credentials through the
 * callback. Any other code falls back to BaseTask's failure reporting.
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
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

/**
 * 绑定手机号任务
 *
 */
class BoundTransferTask extends BaseTask {

    public BoundTransferTask(Context context, String appKey, IRequestCallback<Common2Response> callback) {
        super(context, appKey, callback);
    }

    @Override
    protected boolean preRequest() {
        // BaseTask is used here as a raw type, so mParams is an Object. This instanceof check is
        // what makes the later casts to Common2Request succeed.
        return null != mParams && mParams instanceof Common2Request;
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    protected String doRequest() {
        Common2Request params = (Common2Request) mParams;

        String mac = Utils.getMac();

        JSONObject dataObj = new JSONObject();
        dataObj.put("accountName", params.getParam1());
        // getParam2 must be non-null because getBytes is called on it directly. The bytes come
        // from the platform default charset before Base64 encoding.
        dataObj.put("password", Base64.encodeToString(params.getParam2().getBytes(), Base64.DEFAULT));
        dataObj.put("mac", mac);
        dataObj.put("code", params.getParam3());
        dataObj.put("appPkgName", mPkgName);

        // The whole payload is encrypted with the app key; only appPkgName travels in clear beside
        // it.
        String sign = AesUtils.encrypt(JSON.toJSONString(dataObj), mAppKey);

        JSONObject postDataObj = new JSONObject();
        postDataObj.put("appPkgName", mPkgName);
        postDataObj.put("sign", sign);

        return HttpClient.sendPost(BaseTask.URL_MAC_TRANSFER_PHONE, JSON.toJSONString(postDataObj));
    }

    @Override
    public boolean onRequestFinish(JSONObject jsonObject) {
        int retCode = jsonObject.getInteger("retCode");

        if (retCode == 200) {
            //请求成功
            JSONObject tempDataJsonObj = parseJSONObjectData(jsonObject.getString("data"));

            // Missing or unparsable data is reported as -1002 right here. Returning true keeps
            // BaseTask from sending a second failure with retCode 200.
            if (null == tempDataJsonObj) {
                if (mCallback != null) {
                    mCallback.onFailure(-1002, null);
                }

                return true;
            }

            Common2Request params = (Common2Request) mParams;

            String gameLoginId = tempDataJsonObj.getString("gameLoginId");
            String gamePwd = tempDataJsonObj.getString("gamePwd");
            String token = tempDataJsonObj.getString("token");
            String accountName = tempDataJsonObj.getString("accountName");

            // The stored record also carries the save time in milliseconds, taken when the reply
            // is processed.
            JSONObject accountJsonObj = new JSONObject();
            accountJsonObj.put("accountName", accountName);
            accountJsonObj.put("accountType", 1);
            accountJsonObj.put("token", token);
            accountJsonObj.put("time", System.currentTimeMillis());

            //存储账号信息
            UserAccountStore.INSTANCE.saveAccount(mContext, accountName, accountJsonObj);

            // An empty param1 in the request yields a null name in the response, even though the
            // account was saved under the server's accountName.
            Common2Response  cmd= new Common2Response(TextUtils.isEmpty(params.getParam1()) ? null : accountName, 1, gameLoginId, gamePwd);

            if (mCallback != null) {
                mCallback.onSuccess(cmd);
            }

            return true;
        }
        return false;
    }

}
