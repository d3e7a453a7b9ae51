/*
 * Login outcome; BaseActivity calls onLoginCancel(0) when back is pressed to leave the login
 * screen.
 */
package com.obrilor.sdk.api.callback;

import com.obrilor.sdk.api.GameAccount;

public interface IFunLoginCallback {
    void onLoginSuccess(GameAccount account);

    void onLoginFailed(int errorNo, String errorMessage);

    void onLoginCancel(int code);
}
