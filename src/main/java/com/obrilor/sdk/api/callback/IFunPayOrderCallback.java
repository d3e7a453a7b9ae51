/*
 * Pay-order outcome: the order code on success, otherwise an error or cancel code.
 */
package com.obrilor.sdk.api.callback;

public interface IFunPayOrderCallback {
    void onPayOrderSuccess(String orderCode);

    void onPayOrderFailed(int errorNo, String errorMessage);

    void onPayOrderCancel(int code);
}
