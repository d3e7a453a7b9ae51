/*
 * Holds the server host and account provider addresses; funInit may replace apiHost in debug mode.
 */
package com.obrilor.sdk.internal;

import android.net.Uri;

public class ApiConfig {
    public static String apiHost = "https://sdk-api.example";
    // 账户信息ContentProvider地址
    public static final Uri accountUri = Uri.parse("content://com.bestv.ott.contentprovider.AccountProvider/account");
}
