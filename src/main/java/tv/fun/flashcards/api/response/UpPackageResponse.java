/*
 * Holds an UpPackageList with a code and message, and only the package list can be read back,
 * through getPackageList.
 */
package tv.fun.flashcards.api.response;

import java.io.Serializable;

import tv.fun.flashcards.bean.UpPackageList;

public class UpPackageResponse implements Serializable {
    private int code;
    private String message;
    private UpPackageList packageList;

    public UpPackageResponse(int retCode, String retMsg, UpPackageList data) {
        code = retCode;
        message = retMsg;
        packageList = data;
    }

    public UpPackageList getPackageList() {
        return packageList;
    }
}
