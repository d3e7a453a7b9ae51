/*
 * Loads the cards of one package, identified by the SimpleRequest value, and delivers them with
 * the package title in a CardListResponse. buildUrl sends a GET with the shared fields plus
 * packageId and returns the reply text for BaseTask2 to parse. handleResponse reads data.title,
 * data.packageId and data.cards. A 200 reply with a data object is consumed here; any other reply
 * returns false and is reported by the base class.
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
import tv.fun.flashcards.api.response.CardListResponse;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.util.HttpUtil;

/**
 * 获取卡片列表
 *
 */
public class CardListTask extends BaseTask2 {

    private String key = "<sign-key>";

    public CardListTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String buildUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://api.example/api/children/package/getCardList");
        sb.append("?");
        sb.append(buildCommonParams());
        sb.append("&");
        sb.append("packageId=");
        // The value is appended unencoded; a null value is written as the text null.
        sb.append(((SimpleRequest) request).getValue());

        String requestUrl = HttpUtil.getWithFallback(sb.toString());

        return requestUrl;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        int retCode = response.getInteger("retCode");
        // Built before the code check so that retCode and retMsg travel with the card list.
        CardListResponse ret = new CardListResponse(retCode, response.getString("retMsg"), null);
        if (retCode == 200) {

            JSONObject cardObj = response.getJSONObject("data");
            if (cardObj != null) {
                if (cardObj.containsKey("title")) {
                    ret.setTitle(cardObj.getString("title"));
                }

                if (cardObj.containsKey("packageId")) {
                    // The packageId field is stored through setDescription, so the response's
                    // description holds the package id.
                    ret.setDescription(cardObj.getString("packageId"));
                }

                JSONArray cardArr = cardObj.getJSONArray("cards");
                if (cardArr != null && !cardArr.isEmpty()) {

                    List<CardBean2> cards = new ArrayList<>();
                    // parse cards
                    for (int i = 0; i < cardArr.size(); i++) {
                        try {
                            JSONObject card = cardArr.getJSONObject(i);
                            CardBean2 model = CardBean2.parsePackage(card);
                            if (model != null) {
                                cards.add(model);
                            }
                        } catch (Exception e) {
                            Log.e("FCBaseTask", e.toString());
                        }
                    }

                    // setCards sits inside the cancellation check, so a cancelled task neither
                    // fills nor delivers the response.
                    if (callback != null && !isCancelled()) {
                        ret.setCards(cards);
                        callback.onSuccess(ret);
                    }

                    return true;
                }

                // A data object with missing or empty cards is a failure (-1002) raised here.
                // Returning true keeps the base from reporting it a second time.
                if (callback != null && !isCancelled()) {
                    callback.onFailure(-1002, null);
                }
                return true;
            }
        }

        // Reached for a non-200 code or for a 200 reply without data. In the second case the base
        // reports onFailure(200, retMsg).
        return false;
    }

    @Override
    protected boolean validateParams() {
        return true;
    }
}
