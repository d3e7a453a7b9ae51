/*
 * Order bean that copies the common base fields and adds a notice URL, null until set.
 */
package tv.fun.flashcards.bean;

public class PayBeanCoocaa extends BasePayBean{
    private String noticeUrl;

    public PayBeanCoocaa(BasePayBean baseBean) {
        this.setBaseBean(baseBean);
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }
}
