/*
 * Order bean that copies the common base fields and adds a notice URL, a count kept as text and a
 * user type.
 */
package tv.fun.flashcards.bean;

import tv.fun.flashcards.paysdk.bean.BasePayBean;

public class PayBeanHuanTV extends BasePayBean{

    /**
     * Values for userType; a new bean's userType is 0, which equals USER_TYPE_HUAN until
     * setUserType is called.
     */
    public final static int USER_TYPE_HUAN = 0;
    public final static int USER_TYPE_NOT_HUAN = 1;
    public final static int USER_TYPE_BIGPAD = 2;

    private String noticeUrl;
    private String count;
    private int userType;

    public PayBeanHuanTV(BasePayBean baseBean) {
        this.setBaseBean(baseBean);
    }

    public String getCount() {
        return count;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public int getUserType() {
        return userType;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
