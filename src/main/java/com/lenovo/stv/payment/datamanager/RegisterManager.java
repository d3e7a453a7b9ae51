/*
 * Drives a two-step sign-up. executeCheckCode posts a mobile number, and executeRegisterAndLogin
 * posts that number with a password, the received code, a source tag and device details. Both send
 * form-encoded bodies and parse the reply with Gson, into CheckCode for the first and LoginData
 * for the second. Both then call the single showData method with a type constant so the listener
 * can tell the results apart. Failures of either request reach failed. The shared instance comes
 * from getInstance, and the listener must be set before callbacks run.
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

public class RegisterManager {
    private static final String TAG = "RegisterManager";
    /**
     * Passed as the first showData argument: 0 marks a CheckCode from executeCheckCode, and 1
     * marks LoginData from executeRegisterAndLogin.
     */
    public static final int TYPE_CHECK_CODE = 0;
    public static final int TYPE_REGISTER_AND_LOGIN_DATA = 1;
    /**
     * Each of these two fields keeps the latest parsed result of its own request and is
     * overwritten on the next success.
     */
    private LoginData registerAndLoginData;
    private CheckCode checkCodeData;
    private static RegisterManager instance = null;
    public static RegisterManager getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new RegisterManager();
        }
    }


    public void executeCheckCode(String url, String mobile, Context context){
        Map<String ,String> headMap = new HashMap<String,String>();
        headMap.put("Content-Type","application/x-www-form-urlencoded");
        Map<String,String> bodyMap = new HashMap<String,String>();
        // Only the mobile number is posted at this step; no source tag or device fields are added.
        bodyMap.put("mobile",mobile);
        b requestManager = new b<>();
        a request = new a(url);
        request.putExtra("method", "POST");
        request.a(bodyMap);
        request.b(headMap);
        requestManager.a(request, new c.a() {
            @Override
            public void onSuccess(b response) {
                Log.v(TAG, "onsuccess register data");
                Gson gson = new Gson();
                checkCodeData = gson.fromJson(response.b(),CheckCode.class);
                // The listener gets TYPE_CHECK_CODE with a CheckCode object. Malformed JSON throws
                // out of onSuccess instead of reaching failed.
                mDataResultListener.showData(TYPE_CHECK_CODE,checkCodeData);
            }

            @Override
            public void onFailed(String failReason, int reasonCode, String reasonMessage) {
                Log.i(TAG, "onfailed register");
                mDataResultListener.failed(failReason,reasonCode,reasonMessage);
            }
        });
    }

    public void executeRegisterAndLogin(String url,
                                        String mobile,
                                        String password,
                                        String checkCode,
                                        int  sourceCode,
                                        Context context){
        // Logs only whether a code was supplied, so the code itself stays out of the log.
        Log.i(TAG,"checkCode present:"+(checkCode != null && !checkCode.isEmpty()));
        Map<String ,String> headMap = new HashMap<String,String>();
        headMap.put("Content-Type","application/x-www-form-urlencoded");
        Map<String,String> bodyMap = new HashMap<String,String>();
        // Built the same way as in LoginManager: for package com.example.tv and sourceCode 2 the
        // value is "stv:com.example.tv:2".
        bodyMap.put("source","stv:"+context.getPackageName()+":"+sourceCode);
        bodyMap.put("mobile", mobile);
        bodyMap.put("password", password);
        // A null checkCode is still stored, since HashMap accepts null values.
        bodyMap.put("code", checkCode);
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
                Log.v(TAG, "onsuccess register and login data");
                Gson gson = new Gson();
                registerAndLoginData = gson.fromJson(response.b(),LoginData.class);
                mDataResultListener.showData(TYPE_REGISTER_AND_LOGIN_DATA,registerAndLoginData);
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
        public void showData(int type, Object data);
        public void failed(String failReason, int reasonCode, String reasonMessage);
        public void noData();
    }
}
