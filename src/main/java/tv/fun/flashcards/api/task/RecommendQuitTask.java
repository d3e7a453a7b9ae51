/*
 * Fetches quit recommendations and passes them on as raw JSON text in a StringResponse. buildUrl
 * turns the shared query fields plus pkgName and verCode into a map, serialises it as a JSON
 * object and posts it, returning the reply for BaseTask2 to parse. handleResponse returns true in
 * both branches, so failures are reported here and the base adds none of its own.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.response.StringResponse;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.HttpUtil;
import tv.fun.flashcards.util.NetworkUtils;

/**
 * 获取退出推荐产品
 *
 */
public class RecommendQuitTask extends BaseTask2 {

    public RecommendQuitTask(Context context, String tag, Callback<StringResponse> callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(buildCommonParams());

        sb.append("&");
        sb.append("pkgName=");
        sb.append("tv.fun.flashcards");

        sb.append("&");
        sb.append("verCode=");
        sb.append(AppUtils.getVersionCode(context, "tv.fun.flashcards"));

        String commonParams = sb.toString();

        // 将公参数转换为map
        Map<String, String> parameterMap = NetworkUtils.parseQuery(commonParams);
        // In the shared fields, channel holds the model name. Here it is replaced by the channel
        // id, so channel and channelId carry the same value.
        parameterMap.remove("channel");
        parameterMap.put("channel", DeviceUtil2.getChannelId());

        String jsonString = ((JSONObject) JSONObject.toJSON(parameterMap)).toJSONString();

        String post = HttpUtil.postJsonWithFallback("http://apps.example/outgoing/quit/recommend/v1", jsonString);
        return post;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {
        int code = response.getInteger("retCode");
        String message = response.getString("retMsg");
        if (code == 200) {
            JSONArray productArr = response.getJSONArray("data");
            if (callback != null && !isCancelled()) {
                // The data array is passed on as text, so the receiver does its own parsing.
                StringResponse res = new StringResponse(code, message, productArr.toJSONString());
                callback.onSuccess(res);
            }
            return true;
        }

        // Non-200 codes are reported here with the server's own code and message.
        if (callback != null && !isCancelled()) {
            callback.onFailure(code, message);
        }
        return true;
    }

    @Override
    protected boolean validateParams() {
        return true;
    }
}
