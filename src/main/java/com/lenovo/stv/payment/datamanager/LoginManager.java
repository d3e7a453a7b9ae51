/*
 * Logs in with a mobile number and password by posting them as a form, together with a source tag
 * and the device's serial, model and OS release. The Gson-parsed LoginData reply is then handed to
 * the listener. The shared instance is created lazily by getInstance. setDataResultListener must
 * be called before the callbacks run, because they use the listener without a null check.
 */
package com.lenovo.stv.payment.datamanager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baseproject.b.a;
import com.baseproject.b.b;
import com.baseproject.b.c;
import com.google.gson.Gson;
import com.lenovo.stv.payment.models.CheckCode;
import com.lenovo.stv.payment.models.LoginData;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final String TAG = "LoginManager";
    public static final int TYPE_CHECK_CODE = 0;
    public static final int TYPE_LOGIN_DATA = 1;
    private LoginData loginData;
    private CheckCode checkCodeData;

    private static LoginManager instance = null;
    public static LoginManager getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new LoginManager();
        }
    }

    public void executeLogin(String url,
                             String mobile,
                             String password,
                             int  sourceCode,
                             Context context){
        Log.i(TAG, "LoginManager -- executeLogin");
        Map<String ,String> headMap = new HashMap<String,String>();
        headMap.put("Content-Type","application/x-www-form-urlencoded");
        Map<String,String> bodyMap = new HashMap<String,String>();
        // The source value joins a fixed prefix, the app's package name and the caller's code with
        // colons. For package com.example.tv and sourceCode 3 it is "stv:com.example.tv:3".
        bodyMap.put("source","stv:"+context.getPackageName()+":"+sourceCode);
        bodyMap.put("mobile", mobile);
        bodyMap.put("password", password);
        // Device details come from static android.os.Build fields, not from the caller, so every
        // login from one device sends the same three values.
        bodyMap.put("deviceid", Build.SERIAL);
        bodyMap.put("devicemodel", Build.MODEL);
        bodyMap.put("osversion", Build.VERSION.RELEASE);

        b requestManager = new b<>();
        a request = new a(url);
        request.putExtra("method", "POST");
        request.a(bodyMap);
        request.b(headMap);
        requestManager.a(request, new c.a() {
            @Override
            public void onSuccess(b response) {
                Log.v(TAG, "onsuccess login data");
                Gson gson = new Gson();
                // A null reply string yields null from Gson, which reaches showData. Malformed
                // JSON throws out of onSuccess, and neither failed nor noData is called.
                loginData = gson.fromJson(response.b(),LoginData.class);
                mDataResultListener.showData(loginData);
            }

            @Override
            public void onFailed(String failReason, int reasonCode, String reasonMessage) {
                Log.i(TAG, "onfailed register failreason:"+failReason
                        +";;; reasonCode:"+reasonCode+";;;reasonMessage:"+reasonMessage);
                mDataResultListener.failed(failReason,reasonCode,reasonMessage);
            }
        });
    }

    DataResultInterface mDataResultListener;
    public void setDataResultListener(DataResultInterface dataResultListener){
        this.mDataResultListener = dataResultListener;
    }
    public interface DataResultInterface{
        public void showData(Object data);
        public void failed(String failReason, int reasonCode, String reasonMessage);
        public void noData();
    }
}
