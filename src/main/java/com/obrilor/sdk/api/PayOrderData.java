package com.obrilor.sdk.api;

import java.io.Serializable;

public class PayOrderData implements Serializable {
    private String accountName;
    private String commodityId;
    private String payMoney;
    private String appOrderCode;
    private String orderType;
    private String commodityName;
    private int commodityCount;
    private String serverId;
    private String serverName;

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
