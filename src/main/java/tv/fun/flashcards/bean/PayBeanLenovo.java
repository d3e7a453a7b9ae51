/*
 * Order bean that copies the common base fields and adds a notice URL, null until set.
 */
package tv.fun.flashcards.bean;

public class PayBeanLenovo extends BasePayBean{

    private String noticeUrl;
    public PayBeanLenovo(BasePayBean bean) {
        this.setBaseBean(bean);
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }
}
