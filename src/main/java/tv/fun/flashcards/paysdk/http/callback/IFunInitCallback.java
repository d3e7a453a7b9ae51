/*
 * Reports initialization outcome: a token on success, or an error code and message.
 */
package tv.fun.flashcards.paysdk.http.callback;

/**
 * 描述: 初始化回调接口
 */

public interface IFunInitCallback {
  void onInitSuccess(String token);

  void onInitFailed(int errorCode, String errMsg);
}
