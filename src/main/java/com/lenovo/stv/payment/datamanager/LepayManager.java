/*
 * Posts a caller-supplied form map to a URL on one of two channels, WeChat or Ali, parses each
 * reply with Gson into LepayCmsData, and reports it through that channel's listener method. Each
 * channel keeps its own request manager and last result in separate fields, so a WeChat and an Ali
 * request can be outstanding together and cancelRequest can reach both. Failures from the request
 * layer go to failed, while a reply that cannot be parsed or handled goes to noData. The shared
 * instance comes from getInstance, and the listener must be set before any callback runs.
 */
package com.lenovo.stv.payment.datamanager;

import android.util.Log;

import com.baseproject.b.a;
import com.baseproject.b.b;
import com.baseproject.b.c;
import com.google.gson.Gson;
import com.lenovo.stv.payment.models.LepayCmsData;

import java.util.Map;

public class LepayManager {
    private static final String TAG = "LepayManager";


    /**
     * Replaced on each executeDataWechat call, so only the newest WeChat manager is reachable from
     * cancelRequest; the Ali field below works the same way for executeDataAli.
     */
    private b requestManagerWechat;
    private b requestManagerAli;

    /**
     * Last parsed reply for each channel, overwritten on each success of that channel.
     */
    private LepayCmsData mLepayDataWechat;
    private LepayCmsData mLepayDataAli;




    private static LepayManager instance = null;

    public static LepayManager getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new LepayManager();
        }
    }

    public void executeDataWechat(String url, Map<String,String> bodyMap){
        Log.i(TAG, "executeWechatData :" + url);
        requestManagerWechat = new b<>();
        a request = new a(url);
        request.putExtra("method", "POST");
        // The body map is passed as given. Unlike the authentication, login and registration
        // requests, no Content-Type header is set here.
        request.a(bodyMap);
        requestManagerWechat.a(request, new c.a() {
            @Override
            public void onSuccess(b response) {
                // A parse error or an exception from the listener is logged here, and the
                // listener is then told through noData.
                try {
                    Log.i(TAG, "weChat onSuccess");
                    String result = response.b();
                    Log.i(TAG, "weChat result :" + result);
                    Gson gson = new Gson();
                    mLepayDataWechat = gson.fromJson(response.b(),LepayCmsData.class);
                    mDataResultListener.showDataWechat(mLepayDataWechat);
                }catch (Exception e){
                    Log.i(TAG, "weChat catch exception :" + e);
                    mDataResultListener.noData();
                }

            }

            @Override
            public void onFailed(String failReason, int responseCode, String responseMessage) {
                Log.i(TAG, "weChat failReason:" + failReason+ ";;responseCode :" + responseCode +";; responseMessage:" + responseMessage);
                mDataResultListener.failed(failReason, responseCode, responseMessage);
            }
        });
    }

    public void executeDataAli(String url, Map<String,String> bodyMap){
        Log.i(TAG, "executeAliData :" + url);
        requestManagerAli = new b<>();
        a request = new a(url);
        request.putExtra("method", "POST");
        request.a(bodyMap);
        requestManagerAli.a(request, new c.a() {
            @Override
            public void onSuccess(b response) {
                // As on the WeChat path, exceptions are logged and the listener is told through
                // noData.
                try {
                    Log.i(TAG, "ali onSuccess");
                    String result = response.b();
                    Log.i(TAG, "ali result :" + result);
                    Gson gson = new Gson();
                    mLepayDataAli = gson.fromJson(response.b(),LepayCmsData.class);
                    mDataResultListener.showDataAli(mLepayDataAli);
                }catch (Exception e){
                    Log.i(TAG, "ali catch exception :" + e);
                    mDataResultListener.noData();
                }

            }

            @Override
            public void onFailed(String failReason, int responseCode, String responseMessage) {
                Log.i(TAG, "ali failReason:" + failReason+ ";;responseCode :" + responseCode +";; responseMessage:" + responseMessage);
                mDataResultListener.failed(failReason, responseCode, responseMessage);
            }
        });
    }

    /**
     * Calls a() on each channel's latest manager and skips a channel that has never issued a
     * request. Managers from earlier calls on the same channel are no longer referenced and are
     * not reached.
     */
    public void cancelRequest(){
        if (requestManagerWechat != null){
            requestManagerWechat.a();
        }

        if (requestManagerAli != null) {
            requestManagerAli.a();
        }

    }

    DataResultInterface mDataResultListener;
    public void setDataResultListener(DataResultInterface dataResultListener){
        this.mDataResultListener = dataResultListener;
    }
    /**
     * showDataWechat and showDataAli tell the listener which channel answered, since both deliver
     * the same LepayCmsData type as Object.
     */
    public interface DataResultInterface{
        public void showDataWechat(Object data);
        public void showDataAli(Object data);
        public void failed(String failReason, int responseCode, String responseMessage);
        public void noData();
    }
}
