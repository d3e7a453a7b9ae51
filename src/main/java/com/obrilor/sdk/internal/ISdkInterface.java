/*
 * Contract for the SDK's server calls. Each method takes a request bean, or nothing, and delivers
 * its typed answer to an IRequestCallback instead of returning it. Callers therefore continue
 * their flow inside that callback.
 */
package com.obrilor.sdk.internal;

import com.obrilor.sdk.internal.bean.request.LoginRequest;
import com.obrilor.sdk.internal.bean.request.PayOrderRequest;
import com.obrilor.sdk.internal.bean.response.Common1Response;
import com.obrilor.sdk.internal.bean.response.FunStateResponse;
import com.obrilor.sdk.internal.bean.response.PayGatewayResponse;
import com.obrilor.sdk.internal.bean.response.PayOrderResponse;

import tv.fun.flashcards.paysdk.http.IRequestCallback;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import tv.fun.flashcards.paysdk.http.request.Common2Request;
import tv.fun.flashcards.paysdk.http.response.Common2Response;

/**
 * The SDK's server requests, each answered through its callback.
 */
public interface ISdkInterface {
    /**
     * Only this call and login have request types of their own; the rest use the shared
     * Common1Request or Common2Request beans, or take no request at all.
     */
    void getPayOrder(PayOrderRequest request, IRequestCallback<PayOrderResponse> callback);

    void getPayGateway(Common2Request request, IRequestCallback<PayGatewayResponse> callback);

    void setup(IRequestCallback<Common1Response> callback);

    void login(LoginRequest requestParams, IRequestCallback<Common2Response> callback);

    void register(Common2Request requestParams, IRequestCallback<Common2Response> callback);

    void boundTransfer(Common2Request requestParams, IRequestCallback<Common2Response> callback);

    /**
     * The answer is a FunStateResponse, whose single int state carries the result.
     */
    void isRegistered(Common1Request requestParams, IRequestCallback<FunStateResponse> callback);

    void requestVerifyCode(Common1Request requestParams, IRequestCallback<Common1Response> callback);

    void resetPassword(Common2Request requestParams, IRequestCallback<Common2Response> callback);

    void requestFunCode(Common1Request requestParams, IRequestCallback<Common1Response> callback);

    /**
     * Like setup, this takes only a callback and answers with a Common1Response.
     */
    void getMacAccount(IRequestCallback<Common1Response> callback);
}
