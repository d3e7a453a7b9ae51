/*
 * Fetches one URL, parses the reply with Gson into LoginData and passes it to the listener set
 * through setDataResultListener. Request-layer failures go to failed, and parse or listener
 * exceptions go to noData. Access is through the lazily created instance from getInstance.
 */
package com.lenovo.stv.payment.datamanager;

import android.util.Log;

import com.baseproject.b.a;
import com.baseproject.b.b;
import com.baseproject.b.c;
import com.google.gson.Gson;
import com.lenovo.stv.payment.models.LoginData;

public class QrcodeManager {
    private static final String TAG = "QrcodeManager";

    /**
     * Last parsed reply, replaced on every successful fetch.
     */
    private LoginData mLoginData;

    private static QrcodeManager instance = null;

    public static QrcodeManager getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new QrcodeManager();
        }
    }

    public void executeData(String url){
        Log.i(TAG, "executeData :" + url);
        b requestManager = new b<>();
        // Unlike the other managers here, no "method" extra, body or header is put on the request,
        // so it carries only its URL.
        a request = new a(url);
        requestManager.a(request, new c.a() {
            @Override
            public void onSuccess(b response) {
                // Parse or listener exceptions are logged, and the listener is then told through
                // noData().
                try {
                    Log.i(TAG, "onSuccess");
                    // Only a fixed marker is logged, so the reply body, which is parsed into login
                    // data, does not reach the log.
                    Log.i(TAG, "result received");
                    Gson gson = new Gson();
                    mLoginData = gson.fromJson(response.b(),LoginData.class);
                    mDataResultListener.showData(mLoginData);
                }catch (Exception e){
                    Log.i(TAG, "catch exception :" + e);
                    mDataResultListener.noData();
                }

            }

            @Override
            public void onFailed(String failReason, int responseCode, String responseMessage) {
                Log.i(TAG, "failReason:" + failReason+ ";;responseCode :" + responseCode +";; responseMessage:" + responseMessage);
                mDataResultListener.failed(failReason, responseCode, responseMessage);
            }
        });
    }

    DataResultInterface mDataResultListener;
    public void setDataResultListener(DataResultInterface dataResultListener){
        this.mDataResultListener = dataResultListener;
    }
    public interface DataResultInterface{
        public void showData(Object data);
        public void failed(String failReason, int responseCode, String responseMessage);
        public void noData();
    }
}
