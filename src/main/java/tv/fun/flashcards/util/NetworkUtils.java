/*
 * Answers two small network questions. getNetworkType inspects the active network and returns a
 * code: 1 for Wi-Fi, 2 for Ethernet, 3 for mobile, and -1 for any other type, no network, an
 * unavailable one or a failed lookup. parseQuery turns an "a=1&b=2" query string into a map
 * without decoding anything.
 */
package tv.fun.flashcards.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.ui.FunApplication;

public class NetworkUtils {
    private final static String TAG = "o";

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) FunApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // May return null when no network is active; getNetworkType checks for that before using
        // it.
        return cm.getActiveNetworkInfo();
    }

    public static int getNetworkType(){
        int type = -1;
        try {
            NetworkInfo mNetworkInfo = getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                int temp = mNetworkInfo.getType();
                if (temp == ConnectivityManager.TYPE_WIFI) {
                    type = 1;
                } else if (temp == ConnectivityManager.TYPE_MOBILE) {
                    type = 3;
                } else if (temp == ConnectivityManager.TYPE_ETHERNET){
                    type = 2;
                }
            }
        } catch (Exception e) {
            // Any failure, for example while reading the connectivity service, leaves the result
            // at -1.
            e.printStackTrace();
        }
        return type;
    }

    public static Map<String, String> parseQuery(String query){
        Map<String, String> param = new HashMap<String, String>();
        if(query == null)
            return param;

        // Example: "a=1&b=&c&=x&d=1=2" gives a=1, b="", c="", ""=x and d=1; split drops the
        // trailing empty piece of "b=", and extra '=' parts are ignored. Repeated keys keep the
        // last value, and "" gives an empty map.
        String[] arr = query.split("&");
        for(String kv : arr){
            String[] tmp = kv.split("=");
            if(tmp.length > 1){
                param.put(tmp[0], tmp[1]);
            } else if(tmp.length > 0 && !"".equals(tmp[0])){
                param.put(tmp[0], "");
            }
        }
        return param;
    }
}
