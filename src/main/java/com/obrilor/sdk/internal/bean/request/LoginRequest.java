/*
 * Serializable login parameters where the meaning of the two string arguments depends on the login
 * type. The constructor sorts them into a username plus token or a username plus password, and the
 * getters expose the result.
 */
package com.obrilor.sdk.internal.bean.request;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    private static final long serialVersionUID = 4974603418770865148L;

    public static final int TYPE_MAC = 1;//mac登录
    public static final int TYPE_TOKEN = 2;//token登录
    public static final int TYPE_PWD = 3;//账号密码登录

    int type;

    String userName;
    String token;

    String password;

    /**
     * With TYPE_MAC or any unknown type, userName, token and password all stay null, so callers
     * must check getType before trusting any getter.
     */
    public LoginRequest(int type, String arg1, String arg2, String simId) {
        this.type = type;

        if (type == TYPE_TOKEN) {
            userName = arg1;
            token = arg2;
        } else if (type == TYPE_PWD) {
            userName = arg1;
            password = arg2;
        }
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

}
