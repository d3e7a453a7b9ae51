package tv.fun.flashcards.paysdk.bean;

/**
 * Common order fields shared by every pay bean: the order, the product's id, name, price and
 * description. The price is kept as a String.
 */
public class BasePayBean {
    private String appId;
    private String custOrderId;
    private String id;
    private String productName;
    private String price;
    private String productDesc;
    private String extraData;//额外参数

    public String getAppId() {
        return appId;
    }

    public String getCustOrderId() {
        return custOrderId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductName() {
        return productName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCustOrderId(String custOrderId) {
        this.custOrderId = custOrderId;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Copies all seven base fields from the given bean. A null bean is a no-op. Fields declared by
     * subclasses are left untouched.
     */
    public void setBaseBean(BasePayBean bean) {
        if(bean == null) {
            return;
        }
        this.setAppId(bean.getAppId());
        this.setCustOrderId(bean.getCustOrderId());
        this.setId(bean.getId());
        this.setProductName(bean.getProductName());
        this.setPrice(bean.getPrice());
        this.setProductDesc(bean.getProductDesc());
        this.setExtraData(bean.getExtraData());
    }
}
