/*
 * Builds ContentValues for login and payment events and passes them to reportEvent, which sends
 * them to one of two back ends. Every helper here uses the event name setting_login or
 * setting_payment and sets click_type; user_id, opera_type, status and err vary by helper.
 */
package com.obrilor.sdk.util2;

import android.content.ContentValues;
import android.content.Context;

import com.obrilor.android.ottsecurity.OttStatistics;
import com.obrilor.sdk.internal.InnerInstanceHolder;
import com.obrilor.sdk.utils.Utils;
import com.obrilor.statistic.StatisticService;

public class StatisticsReporter {

  /**
   * Only click_type 2 is sent, with no user or status.
   */
  public static void reportLoginEvent(Context context) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",2);
    reportEvent(context,"setting_login",contentValues);
  }
  /**
   * Same click_type as reportLoginEvent, plus the user id and status 1.
   */
  public static void reportLoginEventWithUser(Context context,String userId) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",2);
    contentValues.put("user_id",userId);
    contentValues.put("status",1);
    reportEvent(context,"setting_login",contentValues);
  }

  /**
   * click_type 3 with the operation and user but no status.
   */
  public static void reportLoginOperation(Context context,String userId,int operation){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",3);
    contentValues.put("opera_type",operation);
    contentValues.put("user_id",userId);
    reportEvent(context,"setting_login",contentValues);
  }

  /**
   * Matches reportLoginOperation but adds status 2 and the error code.
   */
  public static void  reportLoginOperationError(Context context,String userId,int operation,int err){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",3);
    contentValues.put("opera_type",operation);
    contentValues.put("user_id",userId);
    contentValues.put("status",2);
    contentValues.put("err",err);
    reportEvent(context,"setting_login",contentValues);
  }

  /**
   * 上报统计事件；装有安全组件时交由它上报，否则换成SDK事件名后上报
   */
  public static void reportEvent(Context context, String event,ContentValues contentValues) {
    // A null context drops the event without a report.
    if (context != null) {
      // The installed-package check picks the back end; OttStatistics gets the original event name
      // with 9 as its second argument.
      if (Utils.checkPackageListInstalled(context, new String[]{"tv.fun.ottsecurity"})) {
        OttStatistics.report(context,9, event, contentValues);
      }else {
        // Only setting_login and setting_payment are renamed, to sdk_login and sdk_payment; any
        // other name passes through unchanged.
        String eventCode=event;
        if ("setting_login".equals(event)) {
          eventCode="sdk_login";
        } else if ("setting_payment".equals(event)) {
          eventCode="sdk_payment";
        }
        String packageName = context.getPackageName();
        // These puts change the caller's ContentValues, so a reused instance keeps pkg_name and
        // channel_id afterwards.
        contentValues.put("pkg_name",packageName);
        contentValues.put("channel_id", InnerInstanceHolder.INSTANCE.getChannelId());
        StatisticService.report(context,"",eventCode,contentValues);
      }
    }
  }

  /**
   * Login cancel uses click_type 1; the WithUser variant below adds user_id and status 1.
   */
  public static void reportLoginCancel(Context context) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",1);
    reportEvent(context,"setting_login",contentValues);
  }

  public static void reportLoginCancelWithUser(Context context,String userId) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",1);
    contentValues.put("user_id",userId);
    contentValues.put("status",1);

    reportEvent(context,"setting_login",contentValues);
  }

  /**
   * Same keys as reportLoginOperationError minus err, with status 1.
   */
  public static void  reportLoginOperationSuccess(Context context,String userId,int operation){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",3);
    contentValues.put("opera_type",operation);
    contentValues.put("user_id",userId);
    contentValues.put("status",1);
    reportEvent(context,"setting_login",contentValues);
  }
  /**
   * Payment errors use click_type 2, while the login operation errors use 3.
   */
  public static void reportPaymentOperationError(Context context,String userId,int operation,int err){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",2);
    contentValues.put("opera_type",operation);
    contentValues.put("user_id",userId);
    contentValues.put("status",2);
    contentValues.put("err",err);
    reportEvent(context,"setting_payment",contentValues);
  }

  /**
   * click_type 1 with the user id and no status.
   */
  public static void reportPaymentClick(Context context,String userId){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",1);
    contentValues.put("user_id",userId);
    reportEvent(context,"setting_payment",contentValues);
  }

  /**
   * Keeps status 1 with an error code under click_type 2; reportLoginFailure below uses status 2
   * and click_type 1.
   */
  public static void reportLoginError(Context context,String userId,int err){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",2);
    contentValues.put("user_id",userId);
    contentValues.put("status",1);
    contentValues.put("err",err);
    reportEvent(context,"setting_login",contentValues);
  }


  public static void reportLoginFailure(Context context,String userId,int err){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",1);
    contentValues.put("user_id",userId);
    contentValues.put("status",2);
    contentValues.put("err",err);
    reportEvent(context,"setting_login",contentValues);
  }

  /**
   * click_type 2 with status 1 and no err, the same shape as reportPaymentOperationError minus the
   * error.
   */
  public static void reportPaymentOperation(Context context,String userId,int operation){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",2);
    contentValues.put("opera_type",operation);
    contentValues.put("user_id",userId);
    contentValues.put("status",1);
    reportEvent(context,"setting_payment",contentValues);
  }

  public static void  reportPaymentOperationSuccess(Context context,String userId,int operation){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",3);
    contentValues.put("opera_type",operation);
    contentValues.put("user_id",userId);
    contentValues.put("status",1);
    reportEvent(context,"setting_payment",contentValues);
  }

  /**
   * click_type 3 with status 2 but no err key, unlike the error variants above.
   */
  public static void reportPaymentOperationFailure(Context context,String userId,int operation){
    ContentValues contentValues = new ContentValues();
    contentValues.put("click_type",3);
    contentValues.put("opera_type",operation);
    contentValues.put("user_id",userId);
    contentValues.put("status",2);
    reportEvent(context,"setting_payment",contentValues);
  }

}
