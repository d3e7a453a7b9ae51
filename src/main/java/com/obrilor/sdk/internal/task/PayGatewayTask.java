/*
 * Fetches the payment gateways offered for a commodity and price, and turns them into a
 * PayGatewayResponse. doRequest looks up the saved account for the name in param1, or for the
 * device MAC when param1 is null, and sends a plain GET with the commodity id, account id, price
 * and token as query parameters. onRequestFinish copies each element of the data array into a
 * PayGateway and passes the list to onSuccess. Unlike the signed tasks, needAESDecode returns
 * false for this reply.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.UserAccountStore;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import com.obrilor.sdk.internal.bean.response.PayGatewayResponse;
import com.obrilor.sdk.utils.FunLog;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

class PayGatewayTask extends BaseTask {

    public PayGatewayTask(Context context, String pkgName, IRequestCallback<PayGatewayResponse> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected String doRequest() {
        Common2Request params = (Common2Request) mParams;
        // Only null falls back to the MAC; an empty string is kept and looked up as it is.
        String userName = params.getParam1();
        if (null == userName) {
            userName = Utils.getMac();
        }
        UserAccountStore.AccountRecord account = UserAccountStore.INSTANCE.findAccountByName(mContext, userName);
        // Without a saved account there is no id or token to send, so -1000 is reported, null is
        // returned and no request is made.
        if (null == account) {
            if (null != mCallback) {
                mCallback.onFailure(-1000, null);
            }
            FunLog.i("BaseTask", "PayGatewayTask, doRequest", "account == null");
            return null;
        }
        StringBuilder reUrl = new StringBuilder();
        reUrl.append("https://tv-api.example/api/gateway/getGateway");
        reUrl.append("?");
        // param2 is the commodity id and param3 the price; the values are appended as they are,
        // and each pair ends with "&" except the last.
        reUrl.append("commodity_id").append("=").append(params.getParam2()).append("&");
        reUrl.append("account_id").append("=").append(account.accountId).append("&");
        reUrl.append("price").append("=").append(params.getParam3()).append("&");
        FunLog.i("BaseTask", "PayGatewayTask, doRequest", reUrl.toString());
        // The token is appended after the URL is logged, so the log line leaves it out; e.g.
        // "...&price=6&" is logged and "token=abc" follows.
        reUrl.append("token").append("=").append(account.token);
        return HttpClient.sendGet(reUrl.toString());
    }

    @Override
    protected boolean needAESDecode() {
        return false;
    }

    @Override
    public boolean onRequestFinish(JSONObject retJO) {
        int retCode = retJO.getInteger("retCode");
        if (200 == retCode) {
            String data = retJO.getString("data");
            JSONArray dataJA = parseJSONArrayData(data);
            // A null or empty array reports -1002 and returns true, so onSuccess is never called
            // with an empty list.
            if (null == dataJA || dataJA.size() <= 0) {
                if (null != mCallback) {
                    mCallback.onFailure(-1002, null);
                }
                return true;
            }
            // The list is presized to the array length, since exactly one gateway is added per
            // element.
            List<PayGatewayResponse.PayGateway> payGateways = new ArrayList<>(dataJA.size());
            for (int i = 0; i < dataJA.size(); i++) {
                // The cast expects every array element to be a JSON object; each field is read as
                // a string, and a missing key gives null.
                JSONObject payGatewayJO = (JSONObject) dataJA.get(i);
                PayGatewayResponse.PayGateway payGateway = new PayGatewayResponse.PayGateway();
                payGateway.balance = payGatewayJO.getString("balance");
                payGateway.gateway_id = payGatewayJO.getString("gateway_id");
                payGateway.gateway_img = payGatewayJO.getString("gateway_img");
                payGateway.gateway_name = payGatewayJO.getString("gateway_name");
                payGateway.gateway_type = payGatewayJO.getString("gateway_type");
                payGateway.order_code = payGatewayJO.getString("order_code");
                payGateway.pay_desc = payGatewayJO.getString("pay_desc");
                payGateway.pay_url = payGatewayJO.getString("pay_url");
                payGateway.recommend = payGatewayJO.getString("recommend");
                payGateways.add(payGateway);
            }
            if (null != mCallback) {
                // The response carries the server's retCode and retMsg along with the parsed
                // gateways.
                mCallback.onSuccess(new PayGatewayResponse(retCode, retJO.getString("retMsg"), payGateways));
            }
        } else {
            // Any retCode other than 200 returns false without calling the callback.
            return false;
        }
        return true;
    }

    @Override
    protected boolean preRequest() {
        return null != mParams && mParams instanceof Common2Request;
    }
}
