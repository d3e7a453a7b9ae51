// Stand-in for the usage-report SDK's report client (a vendor SDK no registry serves): it sends the
// report as a GET to the statistics host, which the stand-in server answers.
package com.obrilor.device.info;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public final class ReportClient {
    public static void report(Context context, String versionCode, String channel, String appName) {
        String url = Uri.parse("http://stat.example/usage").buildUpon()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("ver", versionCode)
                .appendQueryParameter("chan", channel)
                .appendQueryParameter("app", appName).build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            Log.d("ReportClient", url + " -> " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.w("ReportClient", "report failed: " + e);
        }
    }
}
