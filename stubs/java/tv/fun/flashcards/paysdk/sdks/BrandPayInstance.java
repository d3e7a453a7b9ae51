// Stand-in for a TV brand's billing service (no brand pay SDK can be had): startPay answers
// unpaid.
package tv.fun.flashcards.paysdk.sdks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.IPayCalback;
import tv.fun.flashcards.paysdk.bean.IPayInstance;

/**
 * startPay contacts no billing service: it logs the order and reports ERROR_CODE_UNPAID to any
 * callback that is set, and the result and lifecycle hooks do nothing.
 */
public class BrandPayInstance implements IPayInstance {

    public static final int ERROR_CODE_UNPAID = -1;

    private final String brand;
    private final BasePayBean payBean;
    private IPayCalback payCalback;

    BrandPayInstance(String brand, BasePayBean payBean) {
        this.brand = brand;
        this.payBean = payBean;
    }

    @Override
    public void setPayCallback(IPayCalback payCalback) {
        this.payCalback = payCalback;
    }

    @Override
    public void startPay(Activity activity) {
        Log.d("BrandPayInstance", brand + " startPay order:" + payBean.getCustOrderId());
        if (payCalback != null) {
            payCalback.onFailed(ERROR_CODE_UNPAID, "unpaid");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
