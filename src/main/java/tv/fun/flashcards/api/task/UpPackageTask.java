/*
 * Fetches the up packages of a topic. buildUrl sends a GET whose query string holds the common
 * parameters and the topicId from the SimpleRequest. handleResponse parses the data array into an
 * UpPackageList and wraps it in an UpPackageResponse. Every branch returns true and calls back
 * only if the task is not cancelled.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.UpPackageResponse;
import tv.fun.flashcards.bean.UpPackageList;
import tv.fun.flashcards.util.HttpUtil;

public class UpPackageTask extends BaseTask2 {
    private String signKey = "YOUR_SIGN_KEY";

    public UpPackageTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);

    }

    @Override
    protected String buildUrl() {
        // The value is appended as is, without encode; for example, value 42 gives
        // "...&topicId=42".
        String param = buildCommonParams() + "&topicId=" + ((SimpleRequest)this.request).getValue();
        return HttpUtil.getWithFallback("http://api.flashcards.example/api/children/topic/getUpPackage?" + param);
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        int ret = json.getInteger("retCode");
        if (ret == 200) {
            JSONArray data = json.getJSONArray("data");
            UpPackageList parsed = null;
            if (data != null && !data.isEmpty()) {
                try {
                    // Parse errors are logged and leave parsed null, and success is still reported
                    // with the null list.
                    parsed = UpPackageList.parseData(data);
                } catch (Exception e) {
                    Log.e("FCBaseTask", e.toString());
                }

                if (this.callback != null && !this.isCancelled()) {
                    this.callback.onSuccess(new UpPackageResponse(ret, json.getString("retMsg"), parsed));
                }

                return true;
            } else {
                // An absent or empty data array still counts as success, with a null list.
                if (this.callback != null && !this.isCancelled()) {
                    this.callback.onSuccess(new UpPackageResponse(ret, json.getString("retMsg"), parsed));
                }
                return true;
            }
        } else {
            // The server's retCode and retMsg are dropped here, so callers always see -1002 and
            // "get data failed".
            if (this.callback != null && !this.isCancelled()) {
                this.callback.onFailure(-1002, "get data failed");
            }
            return true;
        }
    }


    @Override
    protected boolean validateParams() {
        return true;
    }
    @Override
    protected boolean isCacheable() {
        return false;
    }
}
