/*
 * Loads the topics under data.topics and delivers them as ItemBean objects in an ItemListResponse.
 * buildUrl issues a GET with just the shared device and account fields and returns the reply text,
 * which BaseTask2 parses and passes to handleResponse. Only a retCode of 200 is consumed here;
 * other codes return false so the base reports them.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.response.ItemListResponse;
import tv.fun.flashcards.bean.ItemBean;
import tv.fun.flashcards.util.HttpUtil;

/**
 * 获取首页数据，与服务器协议关键字是"children/launcher/"
 *
 */
public class LauncherTask extends BaseTask2 {
    private String key = "<sign-key>";

    public LauncherTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/api/children/launcher/v1");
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
            // data must be present on a 200 reply, because getJSONArray is called on it without a
            // null check.
            JSONArray cardArr = dataObj.getJSONArray("topics");
            if (cardArr != null && !cardArr.isEmpty()) {

                List<ItemBean> items = new ArrayList<>();

                // parse items
                for (int i = 0; i < cardArr.size(); i++) {
                    try {
                        JSONObject card = cardArr.getJSONObject(i);
                        ItemBean model = ItemBean.parseTopicBean(card);
                        if (model != null) {
                            items.add(model);
                        }
                    } catch (Exception e) {
                        Log.e("FCBaseTask", e.toString());
                    }
                }

                // Delivered even when no topic parses, in which case the list is empty.
                if (callback != null && !isCancelled()) {
                    callback.onSuccess(new ItemListResponse(retCode, response.getString("retMsg"), items));
                }

                return true;
            }

            // Missing or empty topics still count as success, but with a null list rather than an
            // empty one, so receivers must handle both.
            if (callback != null && !isCancelled()) {
                callback.onSuccess(new ItemListResponse(retCode, response.getString("retMsg"), null));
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
