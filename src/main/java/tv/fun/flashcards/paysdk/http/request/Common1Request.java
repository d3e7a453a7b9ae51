/*
 * Request with one string parameter. The two-argument constructor also sets the id used for
 * cancellation; the other leaves it null.
 */
package tv.fun.flashcards.paysdk.http.request;

public class Common1Request extends BaseRequest {
  private static final long serialVersionUID = -2542170263597319664L;

  private String mParam;

  public Common1Request(String param) {
    mParam = param;
  }

  public Common1Request(String requestId, String param) {
    mParam = param;
    setRequestId(requestId);
  }

  public String getParam() {
    return mParam;
  }
}
