/*
 * Stores an UnlockPackageBean with a code and message, and none of the three fields has a getter
 * here.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;

import tv.fun.flashcards.bean.UnlockPackageBean;

public class UnlockPackageResponse implements Serializable {
    private int code;
    private String message;
    private UnlockPackageBean unlockPackage;

    public UnlockPackageResponse(int retCode, String retMsg, UnlockPackageBean data) {
        code = retCode;
        message = retMsg;
        unlockPackage = data;
    }
}
