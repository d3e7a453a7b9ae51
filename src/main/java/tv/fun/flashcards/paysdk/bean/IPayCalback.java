package tv.fun.flashcards.paysdk.bean;

/**
 * PayCallback
 *
 */
public interface IPayCalback {
    /**
     * Error codes passed to onFailed for a missing network or a timeout.
     */
    int ERROR_CODE_NO_NETWORK  = 1025;
    int ERROR_CODE_TIMEOUT  = 1026;

    /**
     * 支付成功回调
     */
    void onSuccess();

    /**
     * 支付失败回调
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    void onFailed(int errorCode, String errorMsg);
}
