/*
 * Fills the shared fields from a BasePayBean through setBaseBean and adds two channel-specific
 * strings, PID and Pchannel. Both stay null until they are set.
 */
package tv.fun.flashcards.paysdk.bean;

public class PayBeanDangbei extends BasePayBean{

    private String PID;
    private String Pchannel;

    public PayBeanDangbei(BasePayBean base) {
        setBaseBean(base);
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getPchannel() {
        return Pchannel;
    }

    public void setPchannel(String pchannel) {
        Pchannel = pchannel;
    }
}
