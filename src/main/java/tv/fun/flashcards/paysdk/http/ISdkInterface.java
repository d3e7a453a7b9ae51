/*
 * Declares the pay SDK's request operations: fetching pay gateway data and requesting two kinds of
 * sign strings, each answered through an IRequestCallback, plus cancelling a pending request by
 * its id.
 */
package tv.fun.flashcards.paysdk.http;

import tv.fun.flashcards.bean.PayGatewayBean;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import tv.fun.flashcards.api.request.ParamsBuilder;
import tv.fun.flashcards.paysdk.http.response.Common1Response;

public interface ISdkInterface {
  void getPayData(String requestId, ParamsBuilder requestInfo,
                  IRequestCallback<PayGatewayBean> callback);

  void getBftvSignStr(Common1Request request, IRequestCallback<Common1Response> callback);

  void getDomySignStr(Common1Request request, IRequestCallback<Common1Response> callback);

  /**
   * Has an effect only for requests whose task was registered under this id.
   */
  void cancelTask(String requestId);
}
