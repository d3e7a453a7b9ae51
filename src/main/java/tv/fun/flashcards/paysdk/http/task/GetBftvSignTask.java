/*
 * Requests a signature from the server for the query string carried by a Common1Request and passes
 * it back as a Common1Response. It plugs into BaseTask's flow: preRequest always accepts, and
 * doRequest posts the shared basic parameters plus the encoded query. onRequestFinish turns a
 * retCode of 200 into onSuccess, while other codes fall back to BaseTask's failure report.
 */
package tv.fun.flashcards.paysdk.http.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import tv.fun.flashcards.paysdk.http.response.Common1Response;
import tv.fun.flashcards.paysdk.utils.HttpClient;

/**
 * 获取bftv的签名
 */
public class GetBftvSignTask extends BaseTask {

    private String EVENT_PUB_KEY = "EVENT_PUB_KEY_PLACEHOLDER";

    public GetBftvSignTask(Context cxt, String appKey, IRequestCallback cb) {
        super(cxt, appKey, cb);
    }

    @Override
    protected boolean preRequest() {
        return true;
    }

    @Override
    protected boolean needAESDecode() {
        return false;
    }

    @Override
    protected String doRequest() {
        String params = getBasicParameters();
        // mParams is cast to Common1Request, so execute has to be given one as its first argument.
        params += "&query=" + getURLEncodeString(((Common1Request) mParams).getParam());

        return HttpClient.sendPost(URL_GET_BFTV_SIGN, params);
    }

    @Override
    protected boolean onRequestFinish(JSONObject result) {

        int retCode = result.getInteger("retCode");
        if (retCode == 200) {
            JSONObject objData = result.getJSONObject("data");

            // With data missing or empty the call still succeeds, but the response carries a null
            // sign and the top-level retMsg.
            if (objData != null && !objData.isEmpty()) {
                try {
                    if (mCallback != null) {
                        mCallback.onSuccess(new Common1Response(retCode, objData
                                .getString("retMsg"), objData
                                .getString("sign")));
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                if (mCallback != null) {
                    mCallback.onSuccess(new Common1Response(retCode, result
                            .getString("retMsg"), null));
                }
            }

            return true;
        }

        return false;
    }

}
