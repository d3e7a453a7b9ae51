/*
 * Carries three strings for a task in fixed order (first, second, third), with an optional tag
 * inherited from RequestBase.
 */
package tv.fun.flashcards.api.request;

public class TripleRequest extends RequestBase{
    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    /**
     * The arguments map in order to first, second and third, and the tag is set last through
     * RequestBase.
     */
    public TripleRequest(String tag, String fir, String sec, String thi) {
        this.first = fir;
        this.second = sec;
        this.third = thi;

        setTag(tag);
    }

    /**
     * Without a tag, this request cannot be cancelled through TaskManager.cancel.
     */
    public TripleRequest(String fir, String sec, String thi) {
        this.first = fir;
        this.second = sec;
        this.third = thi;
    }
}
