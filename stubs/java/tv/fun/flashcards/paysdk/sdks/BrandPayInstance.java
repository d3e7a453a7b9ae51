// Stand-in for a TV brand's billing service (no brand pay SDK can be had): startPay answers
// unpaid, unless a test has marked the order paid with markPaid.
package tv.fun.flashcards.paysdk.sdks;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.IPayCalback;
import tv.fun.flashcards.paysdk.bean.IPayInstance;

public class BrandPayInstance implements IPayInstance {

    public static final int ERROR_CODE_UNPAID = -1;

    private static final Set<String> paidOrders = new HashSet<String>();

    private final String brand;
    private final BasePayBean payBean;
    private IPayCalback payCalback;

    BrandPayInstance(String brand, BasePayBean payBean) {
        this.brand = brand;
        this.payBean = payBean;
    }

    /**
     * Test hook: the order with this custOrderId is paid when its pay starts.
     */
    public static synchronized void markPaid(String custOrderId) {
        paidOrders.add(custOrderId);
    }

    private static synchronized boolean isPaid(String custOrderId) {
        return paidOrders.contains(custOrderId);
    }

    @Override
    public void setPayCallback(IPayCalback payCalback) {
        this.payCalback = payCalback;
    }

    @Override
    public void startPay(Activity activity) {
        boolean paid = isPaid(payBean.getCustOrderId());
        Log.d("BrandPayInstance", brand + " startPay order:" + payBean.getCustOrderId() + " paid:" + paid);
        if (payCalback == null) {
            return;
        }
        if (paid) {
            payCalback.onSuccess();
        } else {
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
