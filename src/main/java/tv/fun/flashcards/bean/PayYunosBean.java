/*
 * Order bean that copies the common base fields and adds a product ID, which the constructor sets
 * to 1 and setProductID can replace.
 */
package tv.fun.flashcards.bean;

public class PayYunosBean extends BasePayBean{
    private String productID;

    public PayYunosBean(BasePayBean baseBean) {
        this.setBaseBean(baseBean);
        this.productID = "1";
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}
