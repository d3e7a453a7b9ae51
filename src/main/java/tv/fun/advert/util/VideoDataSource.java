/*
 * Process-wide singleton over the private "advert_data" shared-preferences file. Values are
 * written with commit and read back with a null or zero default.
 */
package tv.fun.advert.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The advert module's saved values (config, current advert), kept in shared preferences.
 */
public class VideoDataSource {

    private static VideoDataSource instance;
    private SharedPreferences prefs;

    private VideoDataSource(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to the caller that created it.
        prefs = context.getApplicationContext().getSharedPreferences("advert_data", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; the context passed on any
     * later call is ignored.
     */
    public static synchronized VideoDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new VideoDataSource(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * A missing key and a stored 0 both return 0, so callers cannot tell them apart.
     */
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
