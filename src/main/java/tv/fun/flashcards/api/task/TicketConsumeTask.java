/*
 * Consumes a ticket code. buildUrl posts a form to the consume endpoint with the common parameters
 * plus code and appType taken from the TripleRequest. handleResponse then turns the JSON reply
 * into a callback. A retCode other than 200 becomes onFailure with the server's code and message.
 * A 200 becomes onSuccess carrying remarks and topicId, or nulls when data is missing or empty.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.request.TripleRequest;
import tv.fun.flashcards.api.response.StringPairResponse;
import tv.fun.flashcards.util.HttpUtil;

public class TicketConsumeTask extends BaseTask2 {

    private String signKey = "YOUR_SIGN_KEY";

    public TicketConsumeTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);

    }

    @Override
    protected String buildUrl() {

        // Only first and second of the TripleRequest are used, and both pass through encode before
        // joining. For example, first "AB12" and second "tv" give "...&code=AB12&appType=tv" after
        // the common parameters.
        String param = this.buildCommonParams() + "&" + "code" + "=" + this.encode(((TripleRequest)this.request).getFirst())
                + "&" + "appType" + "=" + this.encode(((TripleRequest)this.request).getSecond());

        return HttpUtil.postFormWithFallback("http://api.flashcards.example/api/app/ticket/code/consume", param);

    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        int ret = json.getInteger("retCode");
        if (ret != 200) {
            if (this.callback != null) {
                Log.e("FCBaseTask", "TicketCodeConsumeTask error:" + ret + json.getString("retMsg"));
                this.callback.onFailure(ret, json.getString("retMsg"));
            }
        } else {
            JSONObject data = json.getJSONObject("data");
            if (data != null && !data.isEmpty()) {
                // An exception from reading the fields or from the callback's onSuccess is logged
                // and swallowed, so the method still returns true.
                try {
                    if (this.callback != null) {
                        this.callback.onSuccess(new StringPairResponse(ret, json.getString("retMsg"), data.getString("remarks"), data.getString("topicId")));
                    }
                } catch (Exception e) {
                    Log.e("FCBaseTask", e.toString());
                }

            } else if (this.callback != null) {
                this.callback.onSuccess(new StringPairResponse(ret, json.getString("retMsg"), null, null));
            }
        }

        // Returns true on every path, including failures reported to the callback.
        return true;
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
