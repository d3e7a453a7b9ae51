/*
 * Serializable base for SDK requests carrying an optional id. ISdkInterfaceImpl keys registered
 * tasks by this id so they can be cancelled.
 */
package tv.fun.flashcards.paysdk.http.request;

import java.io.Serializable;

/**
 * 描述: 基类请求
 */

public abstract class BaseRequest implements Serializable{
    private static final long serialVersionUID = -2223443378139913416L;

    private String mRequestId;//用于取消某个task

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

}
