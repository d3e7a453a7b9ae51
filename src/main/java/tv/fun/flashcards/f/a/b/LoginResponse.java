/*
 * Result handed to TaskCallback.onSuccess by the tasks, holding the server's return code, its
 * message and a JSON string payload.
 */
package tv.fun.flashcards.f.a.b;

import java.io.Serializable;

public class LoginResponse implements Serializable {
    private int retCode;
    private String retMsg;
    /**
     * JSON text chosen by the task, or null when the response's data object was absent or empty.
     */
    private String data;
    
    public LoginResponse(int retCode, String retMsg, String data){
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.data = data;
    }
    
    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "LoginResponse: [retCode=" + retCode + ", retMsg=" + retMsg + ", data=" + data
                + "]";
    }
    
}
