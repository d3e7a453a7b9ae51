/*
 * Reports init success with a message, or failure with an error number and text.
 */
package com.obrilor.sdk.api.callback;

public interface IFunInitCallback {
    void onInitSuccess(String msg);

    void onInitFailed(int errorNo, String errorMessage);
}
