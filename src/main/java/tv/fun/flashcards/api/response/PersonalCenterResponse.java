/*
 * Holds a PersonalCenter result with its code and message. The message and the PersonalCenter can
 * be read back, while the code is kept without a getter.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;

import tv.fun.flashcards.bean.PersonalCenter;

public class PersonalCenterResponse implements Serializable {
    private int code;
    private String message;
    private PersonalCenter personalCenter;

    public PersonalCenterResponse(int retCode, String retMsg, PersonalCenter data) {
        code = retCode;
        message = retMsg;
        personalCenter = data;
    }

    public String getMessage() {
        return message;
    }

    public PersonalCenter getPersonalCenter() {
        return personalCenter;
    }
}
