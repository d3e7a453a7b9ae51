/*
 * Fills the shared fields from a BasePayBean through setBaseBean. It adds a notice URL and a
 * refundable flag held as a string, both null until set.
 */
package tv.fun.flashcards.paysdk.bean;

public class PayBeanbftv extends BasePayBean {

    private String noticeUrl;
    private String refundable;

    public PayBeanbftv(BasePayBean base) {
        setBaseBean(base);
    }

    public String getRefundable() {
        return refundable;
    }

    public void setRefundable(String refundable) {
        this.refundable = refundable;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }
}
