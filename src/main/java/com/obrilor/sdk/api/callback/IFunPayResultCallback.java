/*
 * Final payment result: a result text on success, or an error number and message.
 */
package com.obrilor.sdk.api.callback;

public interface IFunPayResultCallback {
    void onPaySuccess(String result);

    void onPayFailed(int errorNo, String errorMessage);
}
