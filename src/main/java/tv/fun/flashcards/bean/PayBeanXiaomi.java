/*
 * Order bean that only copies the common base fields, adding none of its own.
 */
package tv.fun.flashcards.bean;

public class PayBeanXiaomi extends BasePayBean{
    public PayBeanXiaomi(BasePayBean bean) {
        this.setBaseBean(bean);
    }
}
