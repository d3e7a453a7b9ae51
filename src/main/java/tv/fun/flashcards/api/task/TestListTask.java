/*
 * Loads the test content of a package, identified by the SimpleRequest value, and delivers it as a
 * BaseTestBean. buildUrl sends a GET with the shared fields plus packageId and returns the reply
 * for BaseTask2 to parse. handleResponse maps the data field onto the bean. A 200 reply with data
 * is consumed here; anything else returns false for the base class to report.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.request.SimpleRequest;
import tv.fun.flashcards.api.response.CardListResponse;
import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.util.HttpUtil;

/**
 * 获取测试卡片内容
 *
 */
public class TestListTask extends BaseTask2 {

    private String key = "<sign-key>";

    public TestListTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/api/children/package/getTestList");
        sb.append("?");
        sb.append(buildCommonParams());

        sb.append("&");
        sb.append("packageId=");
        // packageId is appended unencoded; a null value is written as the text null.
        sb.append(((SimpleRequest) request).getValue());

        String requestUrl = HttpUtil.getWithFallback(sb.toString());

        return requestUrl;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        int retCode = response.getInteger("retCode");
        CardListResponse ret = new CardListResponse(retCode, response.getString("retMsg"), null);
        if (retCode == 200) {

            String dataObj = response.getString("data");
            if (null != dataObj) {

                BaseTestBean bean = null;
                try {
                    // A mapping error is printed and leaves bean null, which becomes -1003 below.
                    bean = JSON.parseObject(dataObj, BaseTestBean.class);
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

            // A 200 reply without data reaches the base, which reports onFailure(200, retMsg).
            return false;
        }

        return false;
    }

    @Override
    protected boolean validateParams() {
        return true;
    }
}
