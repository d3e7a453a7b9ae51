/*
 * Serializable holder of the game login that a successful login hands to
 * IFunLoginCallback.onLoginSuccess. Its fields are set once in the constructor and only read
 * afterwards.
 */
package com.obrilor.sdk.api;

import java.io.Serializable;

public class GameAccount implements Serializable {
    private String funUserName;
    private int funUserType;
    private String gameLoginId;
    private String gameLoginPwd;

    /**
     * Stores the values exactly as given, with no checks, so any of the strings may be null.
     */
    public GameAccount(String funUserName, int funUserType, String gameLoginId, String gameLoginPwd) {
        this.funUserName = funUserName;
        this.funUserType = funUserType;
        this.gameLoginId = gameLoginId;
        this.gameLoginPwd = gameLoginPwd;
    }

    public String getFunUserName() {
        return funUserName;
    }

    public int getFunUserType() {
        return funUserType;
    }

    public String getGameLoginId() {
        return gameLoginId;
    }

    public String getGameLoginPwd() {
        return gameLoginPwd;
    }
}
