// Stand-in for the obfuscated MMA-style exposure-monitor SDK (admaster/miaozhen) that MonitorReporter
// calls (an ad service, not served by any registry): it only sends the monitor url with a plain GET.
package cn.a.a.a.a.a;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class a {
    private static a instance;

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public void a(Context context, String configUrl, String monitorUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(monitorUrl).openConnection();
            Log.d("MonitorSdk", "expose " + monitorUrl + " -> " + conn.getResponseCode());
        } catch (Exception e) {
            Log.e("MonitorSdk", "expose failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
