/*
 * Plain beans filled by fastjson. One order result carries a list of PayGateway entries, and each
 * entry has its own name, image, price and pay URL. The classes hold no logic beyond their getters
 * and setters.
 */
package tv.fun.flashcards.bean;

import java.util.List;

/**
 * Result of pay/order, packOrder and consume: the order code, the status polling interval in
 * seconds and the pay gateways, each with the URL shown as a QR code.
 */
public class PayGatewayBean {
    private String orderCode;
    /**
     * Seconds, not milliseconds: 3 means one status check every 3000 ms. The field reads 0 when
     * the key is missing.
     */
    private int pollingInterval;
    /**
     * Null when the response has no gateways key.
     */
    private List<PayGateway> gateways;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public List<PayGateway> getGateways() {
        return gateways;
    }

    public void setGateways(List<PayGateway> gateways) {
        this.gateways = gateways;
    }

    /**
     * Static, so fastjson can create it without an enclosing PayGatewayBean.
     */
    public static class PayGateway {
        /**
         * The only numeric field; it reads 0 when absent, so it cannot tell a missing id from an
         * id of 0.
         */
        private int gatewayId;
        private String gatewayName;
        private String gatewayImg;
        private String payUrl;
        /**
         * Kept as the server's string, so no rounding or currency formatting happens in this bean.
         */
        private String price;
        /**
         * A string, not a boolean, passed through exactly as the server sends it.
         */
        private String recommend;
        private String gatewayDesc;

        public int getGatewayId() {
            return gatewayId;
        }

        public void setGatewayId(int gatewayId) {
            this.gatewayId = gatewayId;
        }

        public String getGatewayName() {
            return gatewayName;
        }

        public void setGatewayName(String gatewayName) {
            this.gatewayName = gatewayName;
        }

        public String getGatewayImg() {
            return gatewayImg;
        }

        public void setGatewayImg(String gatewayImg) {
            this.gatewayImg = gatewayImg;
        }

        public String getPayUrl() {
            return payUrl;
        }

        public void setPayUrl(String payUrl) {
            this.payUrl = payUrl;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public String getGatewayDesc() {
            return gatewayDesc;
        }

        public void setGatewayDesc(String gatewayDesc) {
            this.gatewayDesc = gatewayDesc;
        }
    }
}
