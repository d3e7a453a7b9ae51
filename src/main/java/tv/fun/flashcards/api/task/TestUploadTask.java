/*
 * Uploads a test result for a package and delivers the server's reply as a TestResultBean. The
 * request is a TripleRequest: its first value is sent as packageId and its second as correctRate,
 * both appended to the shared fields in a GET. handleResponse consumes a 200 reply with data as
 * success or -1003. Otherwise it returns false, so BaseTask2 reports the code.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.request.TripleRequest;
import tv.fun.flashcards.bean.TestResultBean;
import tv.fun.flashcards.util.HttpUtil;

public class TestUploadTask extends BaseTask2 {

    public TestUploadTask(Context context, String tag, Callback callback) {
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
        sb.append("http://api.example/api/children/test/uploadResult");
        sb.append("?");
        sb.append(buildCommonParams());

        sb.append("&");
        sb.append("packageId=");
        sb.append(((TripleRequest) request).getFirst());

        sb.append("&");
        sb.append("correctRate=");
        // Both request values are appended through their string form, without encoding.
        sb.append(((TripleRequest)request).getSecond());

        String requestUrl = HttpUtil.getWithFallback(sb.toString());

        return requestUrl;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        int code = response.getInteger("retCode");
        if (code == 200) {
            String dataObj = response.getString("data");
            if (null != dataObj) {

                TestResultBean bean = null;
                try {
                    // Mapping failures are printed, leave bean null and end as -1003.
                    bean = JSON.parseObject(dataObj, TestResultBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    if (bean == null) {
                        callback.onFailure(-1003, null);
                    } else {
                        callback.onSuccess(bean);
                    }
                }
                return true;
            }

            // A 200 reply without data falls to the base, which reports onFailure(200, retMsg).
            return false;
        }

        return false;
    }
}
