/*
 * Loads a topic's detail page, identified by the SimpleRequest value sent as topicId. It flattens
 * the page's groups into one list of CategoryCardItemBean and delivers it in a
 * CategoryCardResponse together with the optional titleIcon. buildUrl sends a GET with the shared
 * fields and returns the reply for BaseTask2 to parse. handleResponse walks data.topic, and
 * addCards adds each group as a header item followed by its detail items, so the list follows the
 * server's group order. Empty data or an empty topic array is reported as -1002 here.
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
import tv.fun.flashcards.api.response.CategoryCardResponse;
import tv.fun.flashcards.bean.CategoryCardItemBean;
import tv.fun.flashcards.util.HttpUtil;

/**
 * 获取主题详情页，与服务器协议关键字是"children/topic/getDetail"
 *
 */
public class TopicDetailTask extends BaseTask2 {
    private String key = "<sign-key>";

    public TopicDetailTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/api/children/topic/getDetail");
        sb.append("?");
        sb.append(buildCommonParams());
        sb.append("&topicId=");
        // topicId is appended unencoded.
        sb.append(((SimpleRequest) request).getValue());

        String requestUrl = HttpUtil.getWithFallback(sb.toString());

        return requestUrl;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        int retCode = response.getInteger("retCode");
        if (retCode == 200) {
            JSONObject dataObj = response.getJSONObject("data");
            // Missing data on a 200 reply is a failure raised here; returning true stops the base
            // from reporting it again.
            if (null == dataObj || dataObj.isEmpty()) {
                if (callback != null && !isCancelled()) {
                    callback.onFailure(-1002, "no topic deail data");
                }
                return true;
            }

            String titleIcon = null;
            // titleIcon is optional and stays null when absent.
            if (dataObj.containsKey("titleIcon")) {
                titleIcon = dataObj.getString("titleIcon");
            }

            JSONArray cardArr = dataObj.getJSONArray("topic");
            if (cardArr != null && !cardArr.isEmpty()) {

                ArrayList<CategoryCardItemBean> cards = new ArrayList<>();

                // parse cards
                for (int i = 0; i < cardArr.size(); i++) {
                    try {
                        JSONObject subCards = cardArr.getJSONObject(i);
                        addCards(cards, subCards);
                    } catch (Exception e) {
                        Log.e("FCBaseTask", e.toString());
                    }
                }

                // Delivered even if no group added anything, in which case the list is empty.
                if (callback != null && !isCancelled()) {
                    callback.onSuccess(new CategoryCardResponse(retCode, response.getString("retMsg"), cards, titleIcon));
                }

                return true;
            }

            if (callback != null && !isCancelled()) {
                callback.onFailure(-1002, null);
            }
            return true;
        }

        return false;
    }

    /**
     * Appends one header item of type 1 named after the group, then one item per detail entry.
     * posterList details get type 3; packageList and any other type string get type 2. For
     * example, {name:"Animals", type:"posterList", details:[a,b]} adds header Animals(1), a(3),
     * b(3). A missing type throws after the header is added, which leaves a header with no items.
     */
    private void addCards(List<CategoryCardItemBean> arr, JSONObject subCards) {
        String name = subCards.getString("name");
        String type = subCards.getString("type");
        CategoryCardItemBean titleCard = new CategoryCardItemBean(name, 1);
        arr.add(titleCard);

        CategoryCardItemBean bean;
        int itemType;
        if (type.equalsIgnoreCase("posterList")) {
            itemType = 3;
        } else if (type.equalsIgnoreCase("packageList")) {
            itemType = 2;
        } else {
            itemType = 2;
        }
        JSONArray details = subCards.getJSONArray("details");
        if (details != null && !details.isEmpty()) {
            for (int i = 0; i < details.size(); i++) {
                bean = CategoryCardItemBean.parsePackage(details.getJSONObject(i), itemType);
                // Details that parse to null are left out, so a group can contribute only its
                // header.
                if (bean != null) {
                    arr.add(bean);
                }
            }
        }
    }

    @Override
    protected boolean validateParams() {
        return true;
    }
}
