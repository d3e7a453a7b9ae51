/*
 * Serializable pair of account type and name. BaseActivity treats type 0 as a visitor account that
 * must bind a phone before paying.
 */
package com.obrilor.sdk.api;

import java.io.Serializable;

public class UserAccount implements Serializable {
    private int type;
    private String accountName;

    public UserAccount(int type, String accountName) {
        this.type = type;
        this.accountName = accountName;
    }

    public int getType() {
        return type;
    }

    public String getAccountName() {
        return accountName;
    }
}
