/*
 * Posts device and account fields plus caller-supplied ParamsBuilder pairs to the pay status URL
 * or to a caller-chosen one, and parses the reply's data into a PayStatusBean. The three-argument
 * constructor selects URL_GET_PAY_STATUS and the four-argument one takes the URL given; mUrl is
 * final, so it is fixed before execute. Within BaseTask's sequence, preRequest always accepts,
 * doRequest returns the raw reply text, and onRequestFinish delivers the bean or a failure code.
 */
package tv.fun.flashcards.paysdk.http.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.bean.PayStatusBean;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.UserAccountHelper;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;
import tv.fun.flashcards.util.HttpHelper;
import tv.fun.flashcards.paysdk.utils.MacUtils;
import tv.fun.flashcards.paysdk.utils.SystemPropertyUtil;
import tv.fun.flashcards.paysdk.utils.Utils;

public class GetPayStatusTask extends BaseTask {

    private String EVENT_PUB_KEY = "EVENT_PUB_KEY_PLACEHOLDER";
    private final String mUrl;

    public GetPayStatusTask(Context cxt, String url, String appKey, IRequestCallback cb) {
        super(cxt, appKey, cb);
        mUrl = url;
    }

    public GetPayStatusTask(Context cxt, String appKey, IRequestCallback cb) {
        super(cxt, appKey, cb);
        mUrl = URL_GET_PAY_STATUS;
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
        String platType = FunPaySDK.getInstance().getPlatType();
        String version = Utils.getAppVersionName(mContext, "tv.fun.flashcards");
        String sid = DeviceUtil.getDeviceBrand(mContext);
        String channel = android.os.Build.MODEL;
        if (channel != null) {
            channel = channel.replace(" ", "");
        }
        String accountId = UserAccountHelper.INSTANCE.getMacUserId(mContext);
        String mac = MacUtils.getMac();
        String token = UserAccountHelper.INSTANCE.getMacUserToken(mContext);
        String chipType = SystemPropertyUtil.getSystemProperty("persist.sys.chiptype");

        // plat_type, version, token and account_id are URL-encoded before going into the map; sid,
        // channelId, channel, mac and chiptype are put in as returned.
        Map<String, Object> requestParamsMap = new HashMap<String, Object>();
        requestParamsMap.put("plat_type", getURLEncodeString(platType));
        requestParamsMap.put("version", getURLEncodeString(version));
        requestParamsMap.put("sid", sid);
        requestParamsMap.put("token", getURLEncodeString(token));
        requestParamsMap.put("account_id", getURLEncodeString(accountId));
        requestParamsMap.put("channelId", DeviceUtil.getAppChannel());
        requestParamsMap.put("channel", channel);
        requestParamsMap.put("mac", mac);
        requestParamsMap.put("chiptype", chipType);

        // Caller pairs are put after the basic fields, so a caller entry named, for example, token
        // overrides the built-in one; a null mParams adds nothing.
        ParamsBuilder param = (ParamsBuilder) mParams;
        if (param != null) {
            int count = param.size();
            for (int i = 0; i < count; i++) {
                requestParamsMap.put(param.getName(i), param.getValue(i));
            }
        }

        // If HttpHelper.post throws, the empty string is returned and BaseTask reports -1002
        // instead of parsing.
        String result = "";
        try {
            result = HttpHelper.post(mUrl, requestParamsMap, "utf-8");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    @Override
    protected boolean onRequestFinish(JSONObject result) {
        int code = result.getInteger("retCode");
        if (code == 200) {
            // data is fetched as JSON text and bound to PayStatusBean in a separate step.
            String dataArray = result.getString("data");

            if (dataArray != null) {
                PayStatusBean boxInfo = null;
                try {
                    // A parse error is swallowed; it and a null bean both end in onFailure(-1003),
                    // and true is returned so BaseTask adds no second failure.
                    boxInfo = JSON.parseObject(dataArray, PayStatusBean.class);
                } catch (Exception e) {}
                if (mCallback != null) {
                    if (boxInfo == null) {
                        mCallback.onFailure(-1003, null);
                    } else {
                        mCallback.onSuccess(boxInfo);
                    }
                }
            } else {
                // A missing data field returns false, so BaseTask reports retCode 200 and retMsg
                // through onFailure.
                return false;
            }
            return true;
        }
        return false;
    }
}
