/*
 * Sends a form-encoded POST that pairs the signed-in account id with a real name and ID number,
 * and hands the Gson-parsed AuthenData reply to the listener that was last set. One lazily created
 * shared instance is reached through getInstance. setDataResultListener must run before
 * executeAuthen's callbacks fire, because both callbacks call mDataResultListener with no null
 * check.
 */
package com.lenovo.stv.payment.datamanager;

import android.content.Context;
import android.util.Log;

import com.baseproject.b.a;
import com.baseproject.b.b;
import com.baseproject.b.c;
import com.google.gson.Gson;
import com.lenovo.stv.payment.activity.StvLIDTool;
import com.lenovo.stv.payment.models.AuthenData;

import java.util.HashMap;
import java.util.Map;

public class AuthenManager {
    private static final String TAG = "AuthenManager";
    /**
     * Holds the most recent parsed reply; each success overwrites it.
     */
    private AuthenData authenData;
    private static AuthenManager instance = null;
    public static AuthenManager getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    /**
     * Re-checks instance while holding the class lock, so two threads that both saw null in
     * getInstance do not each create a manager.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new AuthenManager();
        }
    }


    public void executeAuthen(String url, String realname, String id, Context context){
        Log.i(TAG, "authen -- executeLogin");
        Map<String ,String> headMap = new HashMap<String,String>();
        headMap.put("Content-Type","application/x-www-form-urlencoded");
        Map<String,String> bodyMap = new HashMap<String,String>();
        // The account id comes from StvLIDTool and may be null or empty. The log below records
        // only whether it is present, and a null value is still placed in the HashMap, which
        // accepts null values.
        String lid = StvLIDTool.getAccountId(context);
        Log.i(TAG, "executeAuthen--lid present:"+(lid != null && !lid.isEmpty()));
        bodyMap.put("lenovoId", lid);
        bodyMap.put("realname", realname);
        bodyMap.put("idnumber", id);
        b requestManager = new b<>();
        a request = new a(url);
        request.putExtra("method", "POST");
        request.a(bodyMap);
        request.b(headMap);
        requestManager.a(request, new c.a() {
            @Override
            public void onSuccess(b response) {
                Log.v(TAG, "onsuccess authen data");
                Gson gson = new Gson();
                // Gson returns null for a null string, and that null is passed to ShowData.
                // Malformed JSON throws out of onSuccess rather than reaching Failed or NoData.
                authenData = gson.fromJson(response.b(),AuthenData.class);
                mDataResultListener.ShowData(authenData);
            }

            @Override
            public void onFailed(String failReason, int reasonCode, String reasonMessage) {
                Log.i(TAG, "onfailed authen failreason:"+failReason
                        +";;; reasonCode:"+reasonCode+";;;reasonMessage:"+reasonMessage);
                mDataResultListener.Failed(failReason,reasonCode,reasonMessage);
            }
        });
    }

    DataResultInterface mDataResultListener;
    public void setDataResultListener(DataResultInterface dataResultListener){
        this.mDataResultListener = dataResultListener;
    }
    public interface DataResultInterface{
        public void ShowData(Object data);
        public void Failed(String failReason, int reasonCode, String reasonMessage);
        public void NoData();
    }

}
