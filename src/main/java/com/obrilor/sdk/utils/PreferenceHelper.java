/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, behind static typed getters and
 * setters, so callers pass only a Context, a key and a value. Every method reopens the file by
 * name, and the KEY_ constants name entries that other code stores there.
 */
package com.obrilor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static final String PREF_NAME = "account_sdk";

    public static String KEY_ACCOUNTS = "funsdk_accounts";
    public static String KEY_ACCOUNT_DEF = "funsdk_account_def";
    public static String KEY_SDK_VER = "funsdk_ver";

    /**
     * Writes with apply, so later getters see the value at once while the disk write runs in the
     * background and any failure is not reported.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putBool(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns def when the key is absent; SharedPreferences throws ClassCastException if the key
     * holds a value of another type.
     */
    public static int getInt(Context context, String key, int def) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, def);
    }

    public static boolean getBool(Context context, String key, boolean def) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, def);
    }

    public static String getString(Context context, String key, String def) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, def);
    }
}
