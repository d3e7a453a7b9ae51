/*
 * Places a payment order for a saved account and returns the order code and payment URL. doRequest
 * resolves the account from the request's account name, or from the device MAC when that name is
 * null, packs the order fields into JSON, AES-encrypts them with mAppKey and posts only appPkgName
 * and the sign. onRequestFinish reads order_code and pay_url from the reply data and adds the
 * gateway id from the original request. Both methods cast mParams to PayOrderRequest, which
 * preRequest checks for.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.UserAccountStore;
import com.obrilor.sdk.internal.bean.request.PayOrderRequest;
import com.obrilor.sdk.internal.bean.response.PayOrderResponse;
import com.obrilor.sdk.util2.AesUtils;
import com.obrilor.sdk.utils.FunLog;
import tv.fun.flashcards.paysdk.utils.HttpClient;
import com.obrilor.sdk.utils.Utils;

class PayOrderTask extends BaseTask {

    public PayOrderTask(Context context, String pkgName, IRequestCallback<PayOrderResponse> callback) {
        super(context, pkgName, callback);
    }

    @Override
    protected String doRequest() {
        PayOrderRequest params = (PayOrderRequest) mParams;
        String userName = params.getAccountName();
        // Only null is replaced by the MAC; an empty name is looked up as given.
        if (null == userName) {
            userName = Utils.getMac();
        }
        UserAccountStore.AccountRecord account = UserAccountStore.INSTANCE.findAccountByName(mContext, userName);
        // With no saved account the task reports -1000 and returns null before building any body.
        if (null == account) {
            if (null != mCallback) {
                mCallback.onFailure(-1000, null);
            }
            FunLog.i("BaseTask", "PayOrderTask, doRequest", "account == null");
            return null;
        }
        // The order body holds no token, unlike the gateway query; the account is identified only
        // by account_id.
        JSONObject paramJO = new JSONObject();
        paramJO.put("account_id", account.accountId);
        paramJO.put("appPkgName", mPkgName);
        paramJO.put("appOrderCode", params.getAppOrderCode());
        paramJO.put("orderType", params.getOrderType());
        paramJO.put("payMoney", params.getPayMoney());
        paramJO.put("payGatewayId", params.getPayGatewayId());
        paramJO.put("commodityName", params.getCommodityName());
        paramJO.put("commodityId", params.getCommodityId());
        paramJO.put("commodityCount", params.getCommodityCount());
        paramJO.put("serverId", params.getServerId());
        paramJO.put("serverName", params.getServerName());
        // This log line holds every order field in plain form, because the body is encrypted only
        // on the next line.
        FunLog.i("BaseTask", "PayOrderTask, doRequest", JSON.toJSONString(paramJO) + ", mPkgName=" + mPkgName);
        String sign = AesUtils.encrypt(JSON.toJSONString(paramJO), mAppKey);
        JSONObject paramAllJO = new JSONObject();
        paramAllJO.put("appPkgName", mPkgName);
        paramAllJO.put("sign", sign);
        return HttpClient.sendPost("https://tv-api.example/app/v1/pay/order", JSON.toJSONString(paramAllJO));
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    public boolean onRequestFinish(JSONObject retJO) {
        int retCode = retJO.getInteger("retCode");
        if (200 == retCode) {
            String data = retJO.getString("data");
            // A missing or unparsable data object reports -1002 and returns true.
            JSONObject dataJO = parseJSONObjectData(data);
            if (null == dataJO) {
                if (null != mCallback) {
                    mCallback.onFailure(-1002, null);
                }
                return true;
            }
            PayOrderResponse.PayQrCode payQrCode = new PayOrderResponse.PayQrCode();
            // The gateway id is not in the reply data, so it is copied from the request that
            // placed the order.
            payQrCode.gatewayId = ((PayOrderRequest) mParams).getPayGatewayId();
            payQrCode.orderCode = dataJO.getString("order_code");
            payQrCode.payUrl = dataJO.getString("pay_url");
            if (null != mCallback) {
                mCallback.onSuccess(new PayOrderResponse(retCode, retJO.getString("retMsg"), payQrCode));
            }
        } else {
            // Any retCode other than 200 returns false without calling the callback.
            return false;
        }
        return true;
    }

    @Override
    protected boolean preRequest() {
        return null != mParams && mParams instanceof PayOrderRequest;
    }
}
