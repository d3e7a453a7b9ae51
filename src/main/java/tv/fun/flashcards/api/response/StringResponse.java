/*
 * Carries one string result with a code and message. getData returns the string, and toString
 * prints all three on one line.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;

public class StringResponse implements Serializable {
    private int code;
    private String message;
    private String data;

    public StringResponse(int retCode, String retMsg, String data) {
        code = retCode;
        message = retMsg;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + code + ", retMsg=" + message + ", data=" + data + "]";
    }
}
