/*
 * Sends click and lifecycle statistics. buildValues fills a ContentValues with every reported
 * column, using the app version, network type, channel id and account id, and empty strings for
 * fields that callers may override. Each report method overrides its own fields, such as sp_id,
 * p_id, prod_id and utime, and skips reporting when the account id is "999999". It then sends the
 * values to StatisticService and the matching event name from EVENT_NAMES to EventReporter.
 * reportFinish also needs a recorded start time, and report takes any click type.
 */
package tv.fun.flashcards.util;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.obrilor.statistic.StatisticService;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.api.MacAccount;
import tv.fun.flashcards.ui.FunApplication;

public class StatReporter {

    /**
     * Maps the string click_type codes "1" to "26" to event names; a code not in the map yields a
     * null event name.
     */
    public static Map<String, String> EVENT_NAMES = new HashMap<String, String>() {{
        put("1", "click_topic");
        put("2", "click_package");
        put("3", "start_learn");
        put("4", "unlock_by_rmb");
        put("5", "unlock_by_star");
        put("6", "unlock_cancel");
        put("7", "click_test");
        put("8", "test_again");
        put("9", "click_person_center");
        put("10", "click_product");
        put("11", "start");
        put("12", "finish");
        put("13", "uppackage");
        put("14", "login_start_mac");
        put("15", "login_visitor_no_mac");
        put("16", "login_register");
        put("17", "click_account_detail");
        put("18", "change_account");
        put("19", "settings");
        put("20", "settings_clear");
        put("21", "update_check");
        put("22", "update_ok");
        put("23", "update_cancel");
        put("24", "start_close_autoplay");
        put("25", "code_consume");
        put("26", "recommand_app_download");
    }};

    public static String getUserId() {
    	String userId = MacAccount.INSTANCE.getAccountId(FunApplication.getApplicationInstance());
        return userId;
    }

    /**
     * Every column is always put, so each report has the same set of keys; callers replace the
     * placeholders they need.
     */
    public static ContentValues buildValues(String clickType) {

        ContentValues values = new ContentValues();
        values.put("sid", "");
        //appversionname
        values.put("app_ver", DeviceUtil2.getAppVersionName(FunApplication.getApplicationInstance()));
        //订单id
        values.put("order", "");
        values.put("h_mode", "");
        //硬件sn
        values.put("h_sn", DeviceUtil2.getEmptyString());
        //网络的请求方式 1：wifi 2：以太网 3：2g/3g/4g
        values.put("net_type", NetworkUtils.getNetworkType());
        values.put("appname", "flashcards");
        //channelId
        values.put("source", DeviceUtil2.getChannelId());
        //事件类型
        values.put("click_type", clickType);

        values.put("sp_id", "");//平台内容提供方ID
        values.put("p_id", "");//包id
        // The account id is read again in every report method for the "999999" check.
        values.put("user_id", getUserId());//用户id
        values.put("prod_id", "");
        values.put("utime", "");

        return values;
    }

    public static void reportClickTopic(String spId){
        ContentValues values = buildValues("1");
        values.put("sp_id", spId);

        // Values are built before this check, but nothing is reported or logged when the id equals
        // "999999", ignoring case; a null id does not match, so reporting goes ahead.
        if("999999".equalsIgnoreCase(getUserId()))
            return;
        // Sends the full column set under the "fun_ott" and "flashcards" arguments.
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        // Click type "1" maps to "click_topic" in EVENT_NAMES.
        EventReporter.reportEvent(eventName("1"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportClickPackage(String spId, String pId){
        ContentValues values = buildValues("2");
        values.put("sp_id", spId);
        // Click type "2" reports both the topic and package ids.
        values.put("p_id", pId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("2"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportStartLearn(String spId, String pId){
        // Click type "3", "start_learn", carries the same sp_id and p_id pair as the package
        // click.
        ContentValues values = buildValues("3");
        values.put("sp_id", spId);
        values.put("p_id", pId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("3"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportUnlockByRmb(String spId, String pId){
        // Click types "4", "5" and "6" cover the three outcomes of an unlock attempt and differ
        // only in the code sent.
        ContentValues values = buildValues("4");
        values.put("sp_id", spId);
        values.put("p_id", pId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("4"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportUnlockByStar(String spId, String pId){
        ContentValues values = buildValues("5");
        values.put("sp_id", spId);
        values.put("p_id", pId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("5"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportUnlockCancel(String spId, String pId){
        ContentValues values = buildValues("6");
        values.put("sp_id", spId);
        values.put("p_id", pId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("6"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportClickTest(String spId, String pId){
        // Click types "7" and "8" report starting a test and retrying one for a given package.
        ContentValues values = buildValues("7");
        values.put("sp_id", spId);
        values.put("p_id", pId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("7"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportTestAgain(String spId, String pId){
        ContentValues values = buildValues("8");
        values.put("sp_id", spId);
        values.put("p_id", pId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("8"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportPersonCenter(){
        // Click type "9" sends only the default columns, with no content ids.
        ContentValues values = buildValues("9");

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("9"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportClickProduct(String spId, String productId){
        ContentValues values = buildValues("10");
        values.put("sp_id", spId);
        // prod_id is set only by this report; every other report leaves it empty.
        values.put("prod_id", productId);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("10"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportStart(){
        // Click type "11" sends only the default columns.
        ContentValues values = buildValues("11");

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("11"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void reportFinish(){
        Log.v("ReportUtil", "reportFinish enter");
        // Without a recorded start time there is no duration to compute, so nothing is reported.
        if(ChannelInfo.INSTANCE.getStartTime() == null) {
            return;
        }
        // Whole seconds, truncated: a start 90,500 ms ago gives utime "90".
        long abss = (System.currentTimeMillis() - ChannelInfo.INSTANCE.getStartTime()) / 1000;
        ContentValues values = buildValues("12");
        values.put("utime", abss + "");

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName("12"));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    public static void report(String clickType){
        // Takes any code; a null clickType is stored as a null click_type, and eventName returns
        // null for it.
        ContentValues values = buildValues(clickType);

        if("999999".equalsIgnoreCase(getUserId()))
            return;
        StatisticService.report(FunApplication.getInstance(), "fun_ott","flashcards", values);
        EventReporter.reportEvent(eventName(clickType));
        Log.v("ReportUtil", "report:" + values.toString());
    }

    private static String eventName(String clickType){
        // Returns null for null or empty codes, and for codes with no entry in EVENT_NAMES.
        if(TextUtils.isEmpty(clickType))
            return null;
        return EVENT_NAMES.get(clickType);
    }

}
