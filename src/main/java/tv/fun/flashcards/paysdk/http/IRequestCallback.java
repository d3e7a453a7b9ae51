/*
 * Reports a request's outcome: typed data on success, or an error code and message.
 */
package tv.fun.flashcards.paysdk.http;

/**
 * 描述: 请求回调
 */

public interface IRequestCallback<T> {
  void onSuccess(T data);

  void onFailure(int errorCode, String errMsg);
}
