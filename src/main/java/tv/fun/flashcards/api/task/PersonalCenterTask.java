/*
 * Loads the personal center data for the current device account and delivers it as a
 * PersonalCenter inside a PersonalCenterResponse. buildUrl sends a GET with only the shared fields
 * and returns the reply for BaseTask2 to parse. handleResponse consumes 200 replies and leaves
 * other codes to the base class.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.response.PersonalCenterResponse;
import tv.fun.flashcards.bean.PersonalCenter;
import tv.fun.flashcards.util.HttpUtil;

public class PersonalCenterTask extends BaseTask2 {
    private String key = "<sign-key>";

    public PersonalCenterTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/api/children/personalCenter/getData");
        sb.append("?");
        sb.append(buildCommonParams());

        String requestUrl = HttpUtil.getWithFallback(sb.toString());

        return requestUrl;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        int retCode = response.getInteger("retCode");
        if (retCode == 200) {
            JSONObject dataObj = response.getJSONObject("data");
            // Missing or empty data still succeeds, with a default PersonalCenter, so receivers
            // get an empty object rather than a failure.
            if (null == dataObj || dataObj.isEmpty()) {
                if (callback != null && !isCancelled()) {
                    callback.onSuccess(new PersonalCenterResponse(retCode, response.getString("retMsg"), new PersonalCenter()));
                }
                return true;
            }

            // The try also covers the callback. An exception from parseData or from onSuccess
            // therefore returns false, and the base then reports onFailure(200, retMsg).
            try {
                PersonalCenter bean = PersonalCenter.parseData(dataObj);
                if (callback != null && !isCancelled()) {
                    callback.onSuccess(new PersonalCenterResponse(retCode, response.getString("retMsg"), bean));
                }
            } catch (Exception e) {
                Log.e("FCBaseTask", e.toString());
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    protected boolean validateParams() {
        return true;
    }
}
