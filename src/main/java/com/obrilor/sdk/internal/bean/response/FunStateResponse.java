package com.obrilor.sdk.internal.bean.response;

/**
 * The account's state as the fun-state request answers it.
 */
public class FunStateResponse {
    private int state;

    public FunStateResponse(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
