/*
 * Serializable reply to a payment order: a return code and message plus a nested PayQrCode. The
 * PayQrCode holds the payment URL, gateway id and order code returned for the order.
 */
package com.obrilor.sdk.internal.bean.response;

import java.io.Serializable;

public class PayOrderResponse implements Serializable {

    private static final long serialVersionUID = 2407864134750142313L;

    private PayQrCode payQrCode;

    private int retCode;
    private String retMsg;


    public PayOrderResponse(int retCode, String retMsg, PayQrCode payQrCode) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.payQrCode = payQrCode;
    }

    public PayQrCode getPayQrCode() {
        return payQrCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + retCode + ", retMsg=" + retMsg + ", payQrCode=" + payQrCode + "]";
    }


    /**
     * PayQrCode has no toString of its own, so the outer toString prints its default object
     * identity rather than its fields.
     */
    public static class PayQrCode implements Serializable {
        public String payUrl;
        public String gatewayId;
        public String orderCode;

    }
}
