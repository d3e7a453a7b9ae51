package tv.fun.flashcards.bean;

/**
 * Result of pay/orderStatus; status 2 means paid.
 */
public class PayStatusBean {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
