/*
 * Enum singleton holding SDK-wide state that other code stores and reads later: a channel id, a
 * login callback, one pending pay order with its order and result callbacks, and a background
 * image id plus four corner image ids. Setters only store and getters only return, with no checks
 * or copying. release() clears the callbacks and the pay order but keeps the channel id and the
 * image ids, so those stay in place across flows.
 */
package com.obrilor.sdk.internal;

import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;

/**
 * A single-element enum makes INSTANCE the one shared holder, created once by the JVM when the
 * enum class loads.
 */
public enum InnerInstanceHolder {
    INSTANCE;

    private String mChannelId;
    private IFunLoginCallback mLoginCallback;
    private PayOrderData mPayOrderData;
    private IFunPayOrderCallback mPayOrderCallback;
    private IFunPayResultCallback mPayResultCallback;

    // 背景
    private int mBackgroundResource;

    private int mLeftTopResId;
    private int mLeftBottomResId;
    private int mRightTopResId;
    private int mRightBottomResId;

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    /**
     * Drops references to the login callback, pay order data and both pay callbacks. Channel id
     * and background ids are left as they are.
     */
    public void release() {
        mLoginCallback = null;
        mPayOrderData = null;
        mPayOrderCallback = null;
        mPayResultCallback = null;
    }

    public void setFunLoginCallback(IFunLoginCallback callback) {
        mLoginCallback = callback;
    }

    public IFunLoginCallback getFunLoginCallback() {
        return mLoginCallback;
    }

    /**
     * Replaces all three pay fields in one call, so an order is never paired with callbacks from
     * an earlier order. Passing nulls clears them.
     */
    public void setPayOrderDataAndCallback(PayOrderData data,
                                           IFunPayOrderCallback callback,
                                           IFunPayResultCallback resultCallback) {
        mPayOrderData = data;
        mPayOrderCallback = callback;
        mPayResultCallback = resultCallback;
    }

    public PayOrderData getPayOrderData() {
        return mPayOrderData;
    }

    public IFunPayOrderCallback getPayOrderCallback() {
        return mPayOrderCallback;
    }

    public IFunPayResultCallback getPayResultCallback() {
        return mPayResultCallback;
    }

    // ******************** 背景图 ********************

    public void setBackground(int backgroundResource, int leftTopRes,
                              int leftBottomRes, int rightTopRes, int rightBottomRes) {
        // All five ids are replaced together. Ints default to 0, so each getter below returns 0
        // until this has been called.
        mBackgroundResource = backgroundResource;
        mLeftTopResId = leftTopRes;
        mLeftBottomResId = leftBottomRes;
        mRightTopResId = rightTopRes;
        mRightBottomResId = rightBottomRes;
    }

    public int getBackground() {
        return mBackgroundResource;
    }

    public int getLeftTopResource() {
        return mLeftTopResId;
    }

    public int getLeftBottomResource() {
        return mLeftBottomResId;
    }

    public int getRightTopResource() {
        return mRightTopResId;
    }

    public int getRightBottomResource() {
        return mRightBottomResId;
    }
}
