/*
 * Requests poster information for a poster id from the URL configured in AppConfig and reports it
 * through the callback. Its parameter must be a PosterParam, and the response is parsed without
 * XOR decoding. A 200 passes the data object's JSON, or null when data is missing or empty, to
 * onSuccess; other codes go to onError with data's retMsg when data exists, else the top-level
 * one.
 */
package tv.fun.flashcards.f.a.c;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.sdk.api.TaskCallback;
import tv.fun.flashcards.f.a.a.PosterParam;
import tv.fun.flashcards.f.a.b.LoginResponse;
import tv.fun.flashcards.common.utils.HttpUtil;

/***************************************************************************
 *  功能描述:海报请求
 **************************************************************************/

public class PosterTask extends BaseTask2 {

    public PosterTask(Context context, String key, TaskCallback callback) {
        super(context, key, callback);
    }

    @Override
    protected String buildUrl() {
        String params = buildCommonParams();
        // The base URL comes from AppConfig.getPosterInfoUrl; the posterId value is the id from
        // PosterParam as given, followed by the common parameters.
        String url = HttpUtil.requestWithFallback(AppConfig.getInstance().getPosterInfoUrl() + "?posterId=" + ((PosterParam) param).getPosterId()
                + params);
        return url;
    }

    @Override
    protected boolean handleResponse(JSONObject jobj) {


        JSONObject data = jobj.getJSONObject("data");
        int retCode = jobj.getInteger("retCode");
        if (retCode == 200) {
            if (data == null || data.isEmpty()) {
                // 异常的情况
                if (callback != null) {
                    callback.onSuccess(new LoginResponse(retCode, jobj.getString("retMsg"), null));
                }
                return true;
            }
            try {
                if (callback != null) {
                    callback.onSuccess(new LoginResponse(retCode, data.getString("retMsg"), data.toJSONString()));
                }
            } catch (Exception e) {
                Log.e("FCBaseTask", e.toString());
            }
            // 成功
            return true;
        } else {
            if (callback != null) {
                callback.onError(retCode, data != null ? data.getString("retMsg") : jobj.getString("retMsg"));
                return true;
            }
        }
        // Reached only for a non-200 code with no callback, so runTask's own onError, which also
        // needs a callback, reports nothing either.
        return false;
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected boolean needsDecode() {
        return false;
    }
}
