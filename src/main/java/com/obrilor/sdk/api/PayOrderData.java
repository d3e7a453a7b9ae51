/*
 * Immutable, serializable description of one purchase. Being Serializable is what lets
 * BaseActivity read it back from its intent extra "data" and pass the same object on to the
 * phone-binding and QR-code payment fragments.
 */
package com.obrilor.sdk.api;

import java.io.Serializable;

public class PayOrderData implements Serializable {
    private String accountName;
    private String commodityId;
    /**
     * The amount is kept as text, exactly as the game passes it; nothing here parses or validates
     * it.
     */
    private String payMoney;
    private String appOrderCode;
    private String orderType;
    private String commodityName;
    /**
     * The only numeric field; no range is enforced, so a zero or negative count passes through
     * unchanged.
     */
    private int commodityCount;
    private String serverId;
    private String serverName;

    /**
     * The order a game hands to FunSdkHelper.funPayOrder; accountName is the logged-in account's
     * name (null for the visitor account).
     */
    public PayOrderData(String accountName, String commodityId, String payMoney, String appOrderCode,
            String orderType, String commodityName, int commodityCount, String serverId, String serverName) {
        this.accountName = accountName;
        this.commodityId = commodityId;
        this.payMoney = payMoney;
        this.appOrderCode = appOrderCode;
        this.orderType = orderType;
        this.commodityName = commodityName;
        this.commodityCount = commodityCount;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getAppOrderCode() {
        return appOrderCode;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public int getCommodityCount() {
        return commodityCount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
