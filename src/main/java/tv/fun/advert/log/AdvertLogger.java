/*
 * Static wrappers over android.util.Log that fix the tag to "Advert" and pick the debug, info or
 * error level.
 */
package tv.fun.advert.log;

import android.util.Log;

/**
 * The advert module's log, under one tag.
 */
public class AdvertLogger {

    private static final String TAG = "Advert";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
