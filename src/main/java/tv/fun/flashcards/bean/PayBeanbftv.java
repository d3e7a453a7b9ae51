/*
 * Order bean that copies the common base fields and adds a notice URL and a refundable flag held
 * as a string, both null until set.
 */
package tv.fun.flashcards.bean;

public class PayBeanbftv extends BasePayBean{

    private String noticeUrl;
    private String refundable;

    public PayBeanbftv(BasePayBean bean) {
        this.setBaseBean(bean);
    }
    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getRefundable() {
        return refundable;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public void setRefundable(String refundable) {
        this.refundable = refundable;
    }

}
