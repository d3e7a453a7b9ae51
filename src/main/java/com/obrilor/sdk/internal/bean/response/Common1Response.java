/*
 * Serializable holder for a generic server reply: an integer return code, a message and a single
 * data string. All three are set at construction and read through getters.
 */
package com.obrilor.sdk.internal.bean.response;

import java.io.Serializable;

/**
 * 一般的返回结果
 *
 */
public class Common1Response implements Serializable {

    private static final long serialVersionUID = -4928454032370264308L;

    private int retCode;
    private String retMsg;
    private String data;

    /**
     * Callers use the three slots loosely. GetMacAccountTask, for example, passes the user id as
     * retMsg and the token as data.
     */
    public Common1Response(int retCode, String retMsg, String data) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + retCode + ", retMsg=" + retMsg + ", data=" + data + "]";
    }
}
