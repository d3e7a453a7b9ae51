/*
 * Gives every request an optional tag, which TaskManager uses as its key for tracking and cancel.
 */
package tv.fun.flashcards.api.request;

import java.io.Serializable;

public abstract class RequestBase implements Serializable {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String value) {
        this.tag = value;
    }

}
