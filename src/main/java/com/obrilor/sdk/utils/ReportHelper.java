/*
 * Builds analytics events for account and payment actions as ContentValues and sends them through
 * report, which picks one of two statistics back ends. Each report method fills click_type and,
 * where it applies, user_id, opera_type, status and err, then tags the event as login or payment.
 * The same click_type numbers recur across both events, so a value only means something together
 * with the event name.
 */
package com.obrilor.sdk.utils;

import android.content.ContentValues;
import android.content.Context;

import com.obrilor.android.ottsecurity.OttStatistics;
import com.obrilor.sdk.internal.InnerInstanceHolder;
import com.obrilor.statistic.StatisticService;

public class ReportHelper {

    private static final String SERVICE_NAME = "fun_ott";

    /**
     * Report type passed to OttStatistics, used only on the platform branch.
     */
    public final static int REPORT_TYPE = 9;

    /**
     * Event names that replace the public setting_ names when StatisticService sends the event.
     */
    private static final String FUNC_NAME_LOGIN2 = "sdk_login";
    private static final String FUNC_NAME_PAY2 = "sdk_payment";

    public static final String FUNC_NAME_LOGIN = "setting_login";
    public static final String FUNC_NAME_PAY = "setting_payment";

    public static final String CLICK_TYPE = "click_type";

    /**
     * Payment click types 1 to 3 share their values with CLICK_TYPE_RESET, CLICK_TYPE_REGISTER and
     * CLICK_TYPE_LOGIN, which are told apart by being sent under the login event.
     */
    public static final int CLICK_TYPE_PAY_ENTER = 1;

    public static final int CLICK_TYPE_PAY_SCAN = 2;

    public static final int CLICK_TYPE_PAY_FEEDBACK = 3;

    /*
    *  完成注册
    * */
    public static final int CLICK_TYPE_REGISTER = 2;
    /*
    *  完成登录
    * */
    public static final int CLICK_TYPE_LOGIN = 3;

    /*
    密码重置*/
    public static final int CLICK_TYPE_RESET = 1;

    /*
    操作类型: 1微信，2支付宝，3手机，10全部*/
    public static final String OPERA_TYPE = "opera_type";
    public static final int OPERA_TYPE_WEIXIN = 1;
    public static final int OPERA_TYPE_ZHIFUBAO = 2;
    public static final int OPERA_TYPE_PHONE = 3;
    public static final int OPERA_TYPE_ALL = 10;
    /**
     * History and visitor logins reuse codes 1 and 2 of OPERA_TYPE_WEIXIN and OPERA_TYPE_ZHIFUBAO,
     * so opera_type alone cannot tell these pairs apart.
     */
    public static final int OPERA_TYPE_HISTORY = OPERA_TYPE_WEIXIN;
    public static final int OPERA_TYPE_VISITOR = OPERA_TYPE_ZHIFUBAO;

    public static final String USER_ID = "user_id";//输入用户名

    public static final String STATUS = "status";//1为成功，2为失败
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIED = 2;

    public static final String ERR = "err";
    public static final String OK = "ok";


    /**
     * Success reports here carry STATUS_SUCCESS and no err. Most failed variants add the caller's
     * err under ERR, but reportPayCompleteFailed does not.
     */
    public static void reportRegisterSuccess(Context context,String userName){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_REGISTER);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_SUCCESS);
        report(context,FUNC_NAME_LOGIN,values);
    }

    public static void reportRegisterFailed(Context context,String userName,int err){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_REGISTER);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_FAIED);
        values.put(ERR,err);
        report(context,FUNC_NAME_LOGIN,values);
    }

    /**
     * Sends click_type only, with no user or status, which marks the register step without an
     * outcome.
     */
    public static void reportRigister(Context context){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_REGISTER);
        report(context,FUNC_NAME_LOGIN,values);
    }

    /**
     * Like reportLoginSuccess but without status, so it records the attempt rather than its
     * result; opera_default is written unchanged as opera_type.
     */
    public static void reportLogin(Context context,String userName,int opera_default){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_LOGIN);
        values.put(OPERA_TYPE,opera_default);
        values.put(USER_ID,userName);
        report(context,FUNC_NAME_LOGIN,values);
    }

    public static void reportLoginSuccess(Context context,String userName,int opera_default){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_LOGIN);
        values.put(OPERA_TYPE,opera_default);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_SUCCESS);
        report(context,FUNC_NAME_LOGIN,values);
    }
    public static void reportLoginFailed(Context context,String userName,int opera_default,int err){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_LOGIN);
        values.put(OPERA_TYPE,opera_default);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_FAIED);
        values.put(ERR,err);
        report(context,FUNC_NAME_LOGIN,values);
    }
    public static void reportResetPwdSuccess(Context context,String userName){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_RESET);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_SUCCESS);
        report(context,FUNC_NAME_LOGIN,values);
    }
    public static void reportResetPwdFailed(Context context,String userName,int err){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_RESET);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_FAIED);
        values.put(ERR,err);
        report(context,FUNC_NAME_LOGIN,values);
    }

    /**
     * Reset counterpart of reportRigister, carrying click_type alone.
     */
    public static void reportResetPwd(Context context){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_RESET);
        report(context,FUNC_NAME_LOGIN,values);
    }

    public static void reportPayEnter(Context context,String userName){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_PAY_ENTER);
        values.put(USER_ID,userName);
        report(context,FUNC_NAME_PAY,values);
    }
    /**
     * Sends click_type 3, the CLICK_TYPE_LOGIN value, under the payment event with status but no
     * err.
     */
    public static void reportPayCompleteFailed(Context context,String userName,int opera_default){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_LOGIN);
        values.put(OPERA_TYPE,opera_default);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_FAIED);
        report(context,FUNC_NAME_PAY,values);
    }
    public static void reportPayCompleteSuccess(Context context,String userName,int opera_default){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_LOGIN);
        values.put(OPERA_TYPE,opera_default);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_SUCCESS);
        report(context,FUNC_NAME_PAY,values);
    }

     /**
     * 获取支付二维码失败
     */
    public static void reportGetQrCodeFailed(Context context,String userName,int opera_default,int err){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_PAY_SCAN);
        values.put(OPERA_TYPE,opera_default);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_FAIED);
        values.put(ERR,err);
        report(context,FUNC_NAME_PAY,values);
    }

    /**
     * 获取支付二维码成功
     */
    public static void reportGetQrCodeSuccess(Context context,String userName,int opera_default){
        ContentValues values = new ContentValues();
        values.put(CLICK_TYPE,CLICK_TYPE_PAY_SCAN);
        values.put(OPERA_TYPE,opera_default);
        values.put(USER_ID,userName);
        values.put(STATUS,STATUS_SUCCESS);
        report(context,FUNC_NAME_PAY,values);
    }


    /**
     * A null context drops the event without any error. Utils.isFunTVPlatform decides on each call
     * which back end receives the event.
     */
    public static void report(Context context,String eventName, ContentValues value) {

        if (context == null) return;

        if(Utils.isFunTVPlatform(context)) {
            // On this branch the event name and values go out as built, together with REPORT_TYPE.
            OttStatistics.report(context,REPORT_TYPE,eventName,value);
        }else{
            // The other back end gets the sdk_ names, so setting_login is sent as sdk_login. Any
            // other name passes through unchanged.
            if(FUNC_NAME_LOGIN.equals(eventName)) eventName = FUNC_NAME_LOGIN2;
            if(FUNC_NAME_PAY.equals(eventName)) eventName = FUNC_NAME_PAY2;
            // pkg_name and channel_id are added to the caller's own ContentValues, so that object
            // still holds them after report returns. channel_id is read from the shared
            // InnerInstanceHolder.
            value.put("pkg_name", context.getPackageName());
            value.put("channel_id", InnerInstanceHolder.INSTANCE.getChannelId());
            StatisticService.report(context, SERVICE_NAME, eventName, value);
        }
    }



}
