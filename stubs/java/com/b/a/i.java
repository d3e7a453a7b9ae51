// Stand-in for the obfuscated "yun miaozhen" TV monitor SDK that MonitorReporter.openUrl calls
// (an ad service, not served by any registry): it only sends the monitor url with a plain GET.
package com.b.a;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class i {

    public static void a(Context context, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            Log.d("YunMonitorSdk", "monitor " + url + " -> " + conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }
}
