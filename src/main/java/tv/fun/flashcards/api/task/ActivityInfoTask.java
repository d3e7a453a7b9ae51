/*
 * Fetches activity product entries for the app type given by a SimpleRequest and hands them to the
 * callback in a ProductListResponse. buildUrl posts a form body of the shared device and account
 * fields plus appType, and the string it returns is what BaseTask2 parses as JSON and passes to
 * handleResponse. A retCode of 200 is reported as success, with a null list when data is missing
 * or empty. Any other code returns false, so the base class reports the failure.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.ProductListResponse;
import tv.fun.flashcards.bean.ProductActivityBean;
import tv.fun.flashcards.util.HttpUtil;

public class ActivityInfoTask extends BaseTask2 {

    public ActivityInfoTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected boolean validateParams() {
        return true;
    }

    @Override
    protected String buildUrl() {

        StringBuilder sb = new StringBuilder();
        sb.append(buildCommonParams());

        sb.append("&");
        sb.append("appType=");
        // appType goes through encode(), so a null or empty value becomes an empty parameter
        // (appType=).
        sb.append(encode(((SimpleRequest) request).getValue()));

        String body = sb.toString();
        // keep the token out of the log
        Log.v("FCBaseTask", "GetActivityInfo request:" + body.replaceAll("&token=[^&]*", "&token=***"));
        // Returns the server's reply text, not a URL; an empty reply makes BaseTask2 report -1002.
        return HttpUtil.postFormWithFallback("http://api.example/api/app/activity/info", body);
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        Log.v("FCBaseTask", "GetActivityInfo:" + response.toJSONString());
        List<ProductActivityBean> items = new ArrayList<>();

        int code = response.getInteger("retCode");
        if (code == 200) {
            JSONArray itemsArr = response.getJSONArray("data");
            if (null == itemsArr || itemsArr.size() == 0) {
                if (callback != null && !isCancelled()) {
                    callback.onSuccess(new ProductListResponse(code, response.getString("retMsg"), null));
                }
                return true;
            }

            // parse products
            for (int i = 0; i < itemsArr.size(); i++) {
                // The cast requires each data element to be a JSON object.
                items.add(ProductActivityBean.parse((JSONObject) itemsArr.get(i)));
            }

            // Only exceptions thrown by the callback are caught here; the reply still counts as
            // handled.
            try {
                if (callback != null && !isCancelled()) {
                    callback.onSuccess(new ProductListResponse(code, response.getString("retMsg"), items));
                }
            } catch (Exception e) {
                Log.e("FCBaseTask", e.toString());
            }

            return true;
        }

        return false;
    }
}
