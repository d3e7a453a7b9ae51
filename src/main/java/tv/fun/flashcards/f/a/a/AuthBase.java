/*
 * Abstract serializable base for request parameter objects, holding a token string that subclasses
 * set through setToken and callers read back with getToken.
 */
package tv.fun.flashcards.f.a.a;

import java.io.Serializable;

/***************************************************************************
 *  功能描述:基类字段
 **************************************************************************/

public abstract class AuthBase implements Serializable {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String pToken) {
        this.token = pToken;
    }

}
