/*
 * Order bean that copies the common base fields from another bean and adds PID and Pchannel
 * strings, both null until set.
 */
package tv.fun.flashcards.bean;

public class PayBeanDangbei extends BasePayBean{
    private String PID;
    private String Pchannel;

    public PayBeanDangbei(BasePayBean baseBean) {
        this.setBaseBean(baseBean);
    }

    public String getPID() {
        return PID;
    }

    public String getPchannel() {
        return Pchannel;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public void setPchannel(String pchannel) {
        Pchannel = pchannel;
    }
}
