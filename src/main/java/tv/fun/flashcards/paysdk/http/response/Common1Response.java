/*
 * Immutable result of a sign-string request: a return code, a message and a string payload. It is
 * delivered through IRequestCallback<Common1Response>.
 */
package tv.fun.flashcards.paysdk.http.response;

import java.io.Serializable;

public class Common1Response implements Serializable {
  private static final long serialVersionUID = -4928454032370264308L;

  private int retCode;
  private String retMsg;
  private String data;

  public Common1Response(int retCode, String retMsg, String data) {
    this.retCode = retCode;
    this.retMsg = retMsg;
    this.data = data;
  }

  public int getRetCode() {
    return retCode;
  }

  public String getRetMsg() {
    return retMsg;
  }

  public String getData() {
    return data;
  }

  /**
   * The printed label is LoginResponse, not the class name, so search logs for that text.
   */
  @Override
  public String toString() {
    return "LoginResponse: ["
        + "retCode=" + retCode
        + ", retMsg=" + retMsg
        + ", data=" + data
        + "]";
  }
}
