/*
 * Queries the state of a payment order and delivers it as a PayStatusBean. buildUrl combines the
 * shared device and account fields with the pairs of a ParamsBuilder request and sends them
 * through HttpHelper to the fixed orderStatusUrl. The reply text it returns is what BaseTask2
 * parses and passes to handleResponse. On retCode 200 with data, the result is consumed here as
 * success or -1003; otherwise false lets the base report the server's code. Callbacks are not
 * gated on isCancelled.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.bean.PayStatusBean;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.DeviceHelper;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.util.HttpHelper;
import tv.fun.flashcards.util.SystemPropertyUtil2;
import tv.fun.flashcards.c.LoginHelper;

/**
 * 查询订单状态接口
 *
 */
public class PayStatusTask extends BaseTask2 {

    private String key = "<sign-key>";
    /**
     * Fixed endpoint; unlike PayGatewayTask, the target is not passed in.
     */
    private String orderStatusUrl = "http://api.example/api/children/pay/orderStatus";

    public PayStatusTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected String buildUrl() {
        // These mirror the buildCommonParams fields but are gathered into a map for HttpHelper.
        String platType = LoginHelper.INSTANCE.getPlatType();// 平台号
        String version = AppUtils.getVersionName(context, "tv.fun.flashcards");// 版本号
        String sid = DeviceUtil2.getDeviceBrand(context);// 序列号

        String model = Build.MODEL;

        String accountId = MacAccount.INSTANCE.getAccountId(context);
        String mac = DeviceHelper.getDeviceId();
        String token = MacAccount.INSTANCE.getAccountToken(context);
        String chiptype = SystemPropertyUtil2.getSystemProperty("persist.sys.chiptype");
        if (model != null) {
            model = model.replace(" ", "");
        }

        Map<String, Object> params = new HashMap<>();
        // Four of the values are encoded; sid, channelId, channel, mac and chiptype are passed as
        // read.
        params.put("plat_type", encode(platType));
        params.put("version", encode(version));
        params.put("sid", sid);
        params.put("token", encode(token));
        params.put("account_id", encode(accountId));
        params.put("channelId", DeviceUtil2.getChannelId());
        params.put("channel", model);
        params.put("mac", mac);
        params.put("chiptype", chiptype);
        {
            // Request pairs go in last, so a name that matches a shared field overrides it; a null
            // request adds none.
            ParamsBuilder builder = (ParamsBuilder)request;
            if (builder != null) {
                int count = builder.size();
                for (int i = 0; i < count; i++) {
                    params.put(builder.getName(i), builder.getValue(i));
                }
            }
        }

        String url = "";
        try {
            // On an exception url stays "", and the base reports -1002.
            url = HttpHelper.requestWithProxyFallback(orderStatusUrl, params, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected boolean handleResponse(JSONObject response) {

        int code = response.getInteger("retCode");
        if (code == 200) {
            // Read as a string so it can be mapped directly onto PayStatusBean with
            // JSON.parseObject.
            String dataObj = response.getString("data");
            if (null != dataObj) {
                PayStatusBean bean = null;
                try {
                    bean = JSON.parseObject(dataObj, PayStatusBean.class);
                } catch (Exception e){
                }

                // A 200 reply with data is consumed here: success with the bean, or -1003 if
                // mapping failed.
                if (callback != null) {
                    if (bean == null) {
                        callback.onFailure(-1003, null);
                    } else {
                        callback.onSuccess(bean);
                    }
                }

                return true;
            }
        }
        // For a non-200 code or missing data, the base class reports retCode and retMsg.
        return false;
    }

    @Override
    protected boolean validateParams() {
        return true;
    }
}
