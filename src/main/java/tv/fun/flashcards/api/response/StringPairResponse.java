/*
 * Carries two strings with a code and message. The constructor arguments after the message go to
 * first and second in order, and only those two can be read.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;

public class StringPairResponse implements Serializable {
    private int code;
    private String message;
    private String first;
    private String second;

    public StringPairResponse(int retCode, String retMsg, String first, String sceond) {
        code = retCode;
        message = retMsg;
        this.first = first;
        this.second = sceond;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

}
