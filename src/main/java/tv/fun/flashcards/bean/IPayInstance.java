package tv.fun.flashcards.bean;

import android.app.Activity;
import android.content.Intent;

/**
 * tvos 支付
 */
public interface IPayInstance {


    /**
     * 设置支付回调
     * @param callback 支付回调
     */
    void setPayCallback(IPayCalback callback);

    /**
     * 开始支付
     * @param activity 上下文
     */
    void startPay(Activity activity);
    /**
     * Hooks for the host Activity to forward its results and lifecycle callbacks.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
}
