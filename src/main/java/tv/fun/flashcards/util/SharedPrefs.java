/*
 * Enum singleton over the private "flashcards_share" SharedPreferences file, opened from the
 * application instance when the enum is first used. Typed helpers store the autoplay time and the
 * repeat count. Generic boolean and string accessors take any key, such as the activity image keys
 * declared here. Every write uses commit, which writes synchronously on the calling thread.
 */
package tv.fun.flashcards.util;

import android.content.Context;
import android.content.SharedPreferences;

import tv.fun.flashcards.ui.FunApplication;

public enum  SharedPrefs {
    INSTANCE;

    public static final String LABEL_AUTOPLAY_TIME = "autoplay_time";
    public static final String LABEL_REPEAT_TIMES = "repeat_times";
    public static final String LABEL_OLD_ACTIVITY_URL = "activity_img_url";
    public static final String LABEL_OLD_IMG_NAME="activity_img_name";

    private SharedPreferences sharedPref;
    SharedPrefs() {
        initPrefs(FunApplication.getApplicationInstance());
    }

    public void initPrefs(Context context) {
        // The file is opened only once, so later calls with another context keep the existing
        // preferences.
        if (sharedPref == null) {
            sharedPref = context.getSharedPreferences("flashcards_share", Context.MODE_PRIVATE);
        }
    }

    public void setAutoplayTime(int seconds) {
        sharedPref.edit().putInt(LABEL_AUTOPLAY_TIME, seconds).commit();
    }

    public int getAutoplayTime() {
        // Values that were never set fall back to defaults: 5 for the autoplay time, 1 for the
        // repeat count, false for booleans and null for strings.
        return sharedPref.getInt(LABEL_AUTOPLAY_TIME, 5);
    }

    public void setRepeatTimes(int times) {
        sharedPref.edit().putInt(LABEL_REPEAT_TIMES, times).commit();
    }

    public int getRepeatTimes() {
        return sharedPref.getInt(LABEL_REPEAT_TIMES, 1);
    }

    public void putBoolean(String label, boolean value) {
        sharedPref.edit().putBoolean(label, value).commit();
    }

    public boolean getBoolean(String label) {
        return sharedPref.getBoolean(label, false);
    }

    public void putString(String label, String value) {
        sharedPref.edit().putString(label, value).commit();
    }

    public String getString(String label){
        return sharedPref.getString(label,null);
    }
}
