/*
 * Reports an account name's registration state as a FunStateResponse value. It first checks the
 * local account store and, if the name is already saved there, answers 2 without any server call.
 * Otherwise it posts the AES-encrypted name and package name and maps retCode 439 to 2, 608 to 3
 * and 200 to 1. Any other code goes to BaseTask's failure path.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import tv.fun.flashcards.paysdk.http.IRequestCallback;
import com.obrilor.sdk.internal.UserAccountStore;
import tv.fun.flashcards.paysdk.http.request.Common1Request;
import com.obrilor.sdk.internal.bean.response.FunStateResponse;
import com.obrilor.sdk.util2.AesUtils;
import tv.fun.flashcards.paysdk.utils.HttpClient;

/**
 * 获取帐号状态 任务
 *
 */
class GetFunStateTask extends BaseTask {

    public GetFunStateTask(Context context, String appKey, IRequestCallback<FunStateResponse> callback) {
        super(context, appKey, callback);
    }

    @Override
    protected boolean preRequest() {
        return null != mParams && mParams instanceof Common1Request;
    }

    @Override
    protected boolean needAESDecode() {
        return true;
    }

    @Override
    protected String doRequest() {
        Common1Request params = (Common1Request) mParams;
        String userName = params.getParam();

        //仅判断本地是否已经保存此用户
        if (null != UserAccountStore.INSTANCE.findAccountByName(mContext, userName)) {
            if (mCallback != null) {
                FunStateResponse response = new FunStateResponse(2);
                mCallback.onSuccess(response);
            }

            return null;
        }

        JSONObject dataObj = new JSONObject();
        dataObj.put("accountName", params.getParam());
        dataObj.put("appPkgName", mPkgName);

        // Encrypted with the app key; the server receives only the package name in clear.
        String sign = AesUtils.encrypt(JSON.toJSONString(dataObj), mAppKey);

        JSONObject postDataObj = new JSONObject();
        postDataObj.put("appPkgName", mPkgName);
        postDataObj.put("sign", sign);

        return HttpClient.sendPost(BaseTask.URL_CHECK_REGISTERED, JSON.toJSONString(postDataObj));
    }

    @Override
    public boolean onRequestFinish(JSONObject jsonObject) {
        int retCode = jsonObject.getIntValue("retCode");

        // Each recognised code counts as a success, and only the state value differs. Returning
        // true stops BaseTask from treating 439 or 608 as errors.
        if (retCode == 439) {
            FunStateResponse response = new FunStateResponse(2);
            if (mCallback != null) {
                //手机号已玩迹
                mCallback.onSuccess(response);
            }

            return true;
        }else if(retCode==608){
            FunStateResponse response = new FunStateResponse(3);
            if (mCallback != null) {
                //手机号已激活
                mCallback.onSuccess(response);
            }

            return true;
        }else if (retCode == 200) {
            //手机号不存在-未玩迹
            FunStateResponse response = new FunStateResponse(1);
            if (mCallback != null) {
                mCallback.onSuccess(response);
            }

            return true;
        }

        return false;
    }

}
