/*
 * Carries one string value for a task. The two-argument constructor also sets the tag; the
 * one-argument one leaves it null.
 */
package tv.fun.flashcards.api.request;

public class SimpleRequest extends RequestBase {

    private String value;

    public String getValue() {
        return value;
    }

    public SimpleRequest(String tag, String value) {
        this.value = value;

        setTag(tag);
    }

    public SimpleRequest(String value) {
        this.value = value;
    }

}
