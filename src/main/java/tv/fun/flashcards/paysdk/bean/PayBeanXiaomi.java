/*
 * Carries only the shared BasePayBean fields, which the constructor fills.
 */
package tv.fun.flashcards.paysdk.bean;

public class PayBeanXiaomi extends BasePayBean{

    public PayBeanXiaomi(BasePayBean base) {
        setBaseBean(base);
    }
}
