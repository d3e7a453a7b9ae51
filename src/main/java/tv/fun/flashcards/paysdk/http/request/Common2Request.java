/*
 * Request carrying three string parameters, with the same pair of constructors, with and without a
 * request id, as Common1Request.
 */
package tv.fun.flashcards.paysdk.http.request;

public class Common2Request extends BaseRequest {
  private static final long serialVersionUID = 1792549158936048991L;

  private String mParam1;
  private String mParam2;
  private String mParam3;

  /**
   * No request id is set here, so getRequestId returns null until setRequestId is called.
   */
  public Common2Request(String param1, String param2, String param3) {
    mParam1 = param1;
    mParam2 = param2;
    mParam3 = param3;
  }

  public Common2Request(String requestId, String param1, String param2, String param3) {
    mParam1 = param1;
    mParam2 = param2;
    mParam3 = param3;
    setRequestId(requestId);
  }

  public String getParam1() {
    return mParam1;
  }

  public String getParam2() {
    return mParam2;
  }

  public String getParam3() {
    return mParam3;
  }
}
