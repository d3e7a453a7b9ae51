/*
 * Serializable bundle of the fields needed to place a payment order: account, the app's own order
 * code, order type, amount, chosen payment gateway, commodity details and game server. Every value
 * is set once in the constructor and read back only through getters, with no setter to change it
 * later and no validation of any value.
 */
package com.obrilor.sdk.internal.bean.request;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付订单请求参数
 *
 */

public class PayOrderRequest implements Serializable {

    private static final long serialVersionUID = 219042788242044817L;

    private String accountName;
    private String appOrderCode;
    private String orderType;
    /**
     * The amount is kept as a BigDecimal, so decimal money values are held exactly rather than as
     * a binary floating-point approximation.
     */
    private BigDecimal payMoney;
    private String payGatewayId;
    private String commodityName;
    private String commodityId;
    private int commodityCount;
    private String serverId;
    private String serverName;

    /**
     * Arguments are stored exactly as given, including null strings and a zero or negative
     * commodityCount. Nothing is checked here, so any range or presence rule must be enforced by
     * whoever builds the request.
     */
    public PayOrderRequest(String accountName, String appOrderCode,
                           String orderType, BigDecimal payMoney, String payGatewayId,
                           String commodityName, String commodityId, int commodityCount,
                           String serverId, String serverName) {
        super();
        this.accountName = accountName;
        this.appOrderCode = appOrderCode;
        this.orderType = orderType;
        this.payMoney = payMoney;
        this.payGatewayId = payGatewayId;
        this.commodityName = commodityName;
        this.commodityId = commodityId;
        this.commodityCount = commodityCount;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAppOrderCode() {
        return appOrderCode;
    }

    public int getCommodityCount() {
        return commodityCount;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPayGatewayId() {
        return payGatewayId;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
