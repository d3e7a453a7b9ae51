/*
 * Fetches a session key for the package from the key endpoint and returns it in a Common1Response.
 * doRequest sends a GET with appPkgName and strips a trailing line break, onRequestFinish passes
 * the data field to onSuccess, and preRequest always allows the request because no parameters are
 * needed.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.bean.response.Common1Response;
import tv.fun.flashcards.paysdk.utils.HttpClient;

@SuppressWarnings("unchecked")
class SetupTask extends BaseTask {

    /**
     * This constructor takes no package name, so mPkgName in the URL is whatever the base class
     * supplies.
     */
    public SetupTask(Context context, IRequestCallback<Common1Response> callback) {
        super(context, callback);
    }

    @Override
    protected String doRequest() {
        String url = "https://tv-api.example/app/v1/key" + "?appPkgName=" + mPkgName;
        String res = HttpClient.sendGet(url);
        // drop a trailing line break from the response
        if (!TextUtils.isEmpty(res) && res.endsWith("\r\n")) {
            res = res.substring(0, res.length() - "\r\n".length());
        }
        return res;
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    protected boolean onRequestFinish(JSONObject retJO) {
        // getIntValue gives 0 for a missing retCode, so such a reply returns false.
        int retCode = retJO.getIntValue("retCode");
        if (200 == retCode) {
            String sessionKey = retJO.getString("data");
            if (null != mCallback) {
                // The data string is passed on as the key, together with code 200 and an empty
                // message.
                mCallback.onSuccess(new Common1Response(200, "", sessionKey));
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean preRequest() {
        return true;
    }
}
