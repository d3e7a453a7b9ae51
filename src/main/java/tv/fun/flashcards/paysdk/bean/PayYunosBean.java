/*
 * Fills the shared fields from a BasePayBean and adds a product id. The id starts as "1" unless
 * setProductID replaces it.
 */
package tv.fun.flashcards.paysdk.bean;

public class PayYunosBean extends BasePayBean{
    private String productID;
    public PayYunosBean(BasePayBean basePayBean) {
        setBaseBean(basePayBean);
        productID = "1";
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}
