/*
 * Shared constants for the pay SDK: broadcast actions, result and error codes, polling timing,
 * request parameter names, time units in milliseconds, phone and password length limits, and an
 * account provider content URI.
 */
package tv.fun.flashcards.paysdk;

import android.net.Uri;

public class FunConstants {

    public static final boolean DEBUG = true;

    /**
     * 推送广播Action
     *
     */
    public static final String PUSH_MESSAGE = "tv.fun.pushcenter.PUSH_MESSAGE";

    /**
     * 支付完成通知Action
     *
     */
    public static final String ACTION_PAY_COMPLETED = "com.obrilor.sdk.ACTION_PAY_COMPLETED";

    /**
     * 卡背景默认颜色
     */
    public static final int CARD_DEFAULT_BACK_COLOR = 0xFFFFF6EC;

    /**
     * 芯片类型 338
     */
    public static final String CHIP_338 = "338";

    public static final int RECULTCODE_FAILED = 0;
    public static final int RESULTCODE_SUCCESS = 1;
    /**
     * With a 5000 ms interval and a 30-minute timeout, a poll loop that uses both runs at most 30
     * * 60 * 1000 / 5000 = 360 times.
     */
    public static final int PAY_POLLING_INTERVAL = 5000;    // 轮询间隔时间
    public static final int PAY_POLLING_TIMEOUT = 30 * 60 * 1000;   // 轮询超时时间30分钟

    /**
     * context 来源 外部
     */
    public static final int SOURCE_TYPE_OUT = 257;

    /**
     * context 来源 MainActivity
     */
    public static final int SOURCE_TYPE_MAINACTIVITY = 258;

    /**
     * Numeric codes from the server, grouped by the register, password-recovery and login flows
     * whose failures they name.
     */
    public static class RetCode {
        public static final int REGISTER_FAILED_REGISTERED = 439;
        public static final int REGISTER_FAILED_CODE_ERR = 428;
        public static final int FINDPWD_FAILED_UNREGISTER = 427;
        public static final int FINDPWD_FAILED_PHONE_CODE_ERR = 400;
        public static final int LOGIN_FAILED_UNREGISTER = 1403;
        public static final int LOGIN_FAILED_PWD_ERR = 1304;
    }

    /**************    URL list   *************/
    public static final String HOST = "https://tv-api.example";

    /**
     * Keys for request parameters, shared so every caller spells them the same way.
     */
    public static final String PARAM_PACKAGEID = "packageid";
    public static final String PARAM_TOPICID = "topicid";
    public static final String PARAM_SOURCE = "source";
    public static final String PARAM_NAME = "name";

    /**
     * All three are in milliseconds to match the polling values above. HOUR is 60 * 60 * 1000 =
     * 3,600,000.
     */
    public static final int SECOND = 1000;
    public static final int MINUTE = 60 * 1000;
    public static final int HOUR = 60 * 60 * 1000;

    // 11位手机号码
    public static final int PHONE_LEN = 11;
    public static final int PWD_LEN_MIN = 6;

    /*
     * Account provider
     */
    private static final String AUTHORITY = "com.bestv.ott.contentprovider.AccountProvider";
    private static final String PATH_HOSTS = "account";
    public static final Uri URI_HOSTS = Uri.parse("content://" + AUTHORITY + "/" + PATH_HOSTS);
}
