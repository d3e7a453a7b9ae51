/*
 * Serializable reply that lists the available payment gateways with a return code and message. A
 * nested PayGateway record carries each gateway's id, type, name, image, description, balance,
 * payment URL and order code as strings.
 */
package com.obrilor.sdk.internal.bean.response;

import java.io.Serializable;
import java.util.List;

public class PayGatewayResponse implements Serializable {

    private static final long serialVersionUID = 7568588419937027510L;

    /**
     * Known gateway id values are held as strings, so they can be compared with
     * PayGateway.gateway_id using equals.
     */
    public static final String GATEWAY_ID_ZHIFUBAO="50";;//支付宝支付
    public static final String GATEWAY_ID_WEIXIN="51";;//微信支付


    private List<PayGateway> data;

    private int retCode;
    private String retMsg;


    public PayGatewayResponse(int retCode, String retMsg, List<PayGateway> data) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.data = data;
    }

    public List<PayGateway> getData() {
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


    /**
     * The fields are public and have no accessors, so they are set and read directly. Any of them
     * may be null when the source did not provide it.
     */
    public static class PayGateway implements Serializable {
        public String gateway_id;
        public String gateway_type;
        public String gateway_name;
        public String  gateway_img;
        public String  recommend;
        public String  pay_desc;
        public String  balance;
        public String  pay_url;
        public String  order_code;

    }
}
