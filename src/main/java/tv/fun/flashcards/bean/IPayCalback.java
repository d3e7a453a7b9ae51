/*
 * Reports a payment's outcome: success, or failure with a code and message.
 */
package tv.fun.flashcards.bean;

public interface IPayCalback {
    int ERROR_CODE_NO_NETWORK = 1025; // 没有网络
    int ERROR_CODE_TIMEOUT = 1026; // 连接超时

    void onSuccess();
    void onFailed(int errorCode, String errorMessage);
}
