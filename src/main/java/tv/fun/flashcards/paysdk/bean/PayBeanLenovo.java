/*
 * Payment data for one channel. It fills the shared fields from a BasePayBean through setBaseBean
 * and adds a notice URL.
 */
package tv.fun.flashcards.paysdk.bean;

public class PayBeanLenovo extends BasePayBean{

    private String noticeUrl;

    public PayBeanLenovo(BasePayBean base) {
        setBaseBean(base);
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }
}
