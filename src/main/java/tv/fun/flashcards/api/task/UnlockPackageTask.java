/*
 * Spends stars to unlock a package. buildUrl posts packageId, a URL-encoded packageName and
 * payStar from the TripleRequest along with the common parameters. handleResponse parses the
 * reply's data into an UnlockPackageBean wrapped in an UnlockPackageResponse, and calls back only
 * while the task is not cancelled. A 200 reply always yields onSuccess, with a null bean when data
 * is absent, empty or fails to parse. Any other retCode returns false and calls neither callback
 * method.
 */
package tv.fun.flashcards.api.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

import tv.fun.flashcards.api.Callback;
import tv.fun.flashcards.api.request.TripleRequest;
import tv.fun.flashcards.api.response.UnlockPackageResponse;
import tv.fun.flashcards.bean.UnlockPackageBean;
import tv.fun.flashcards.util.AppUtils;
import tv.fun.flashcards.util.HttpUtil;

public class UnlockPackageTask extends BaseTask2 {
    private String signKey = "YOUR_SIGN_KEY";

    public UnlockPackageTask(Context context, String tag, Callback callback) {
        super(context, tag, callback);

    }

    @Override
    protected String buildUrl() {
        String param = buildCommonParams();
        StringBuilder strParam = new StringBuilder();
        // first is packageId, second is packageName and third is payStar; only packageName is
        // URL-encoded here.
        String payStar = ((TripleRequest)this.request).getThird();
        // The String constructor that takes a charset name declares UnsupportedEncodingException.
        // If it is thrown, the trace is printed and whatever strParam already holds is posted.
        try {
            String packageName = AppUtils.urlEncode(((TripleRequest)this.request).getSecond());

            strParam.append(param).append("&").append("packageId=").append(((TripleRequest)this.request).getFirst())
                    .append("&")
                    .append("packageName=")
                    .append(packageName)
                    .append("&").append("payStar=").append(new String(payStar.getBytes(),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return HttpUtil.postFormWithFallback("http://api.flashcards.example/api/children/star/consume", strParam.toString());
    }

    @Override
    protected boolean handleResponse(JSONObject json) {
        int ret = json.getInteger("retCode");
        if (ret == 200) {
            JSONObject data = json.getJSONObject("data");
            UnlockPackageBean parsed = null;
            if (data != null && !data.isEmpty()) {
                try {
                    // A parse exception is logged and leaves parsed null, yet success is still
                    // reported below.
                    parsed = UnlockPackageBean.parseData(data);
                } catch (Exception e) {
                    Log.e("UnlockPackage", e.toString());
                }

                if (this.callback != null && !this.isCancelled()) {
                    Log.v("UnlockPackage", "unlock package success,data is:" + data);
                    this.callback.onSuccess(new UnlockPackageResponse(ret, json.getString("retMsg"), parsed));
                }

                return true;
            } else {
                if (this.callback != null && !this.isCancelled()) {
                    Log.v("UnlockPackage", "unlock package success,data is null");
                    this.callback.onSuccess(new UnlockPackageResponse(ret, json.getString("retMsg"), parsed));
                }

                return true;
            }
        }

        // Non-200 replies end here with false and no callback.
        return false;
    }
    @Override
    protected boolean validateParams() {
        return true;
    }
    @Override
    protected boolean isCacheable() {
        return false;
    }
}
