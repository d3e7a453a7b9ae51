package com.obrilor.sdk.utils;

import android.util.Log;

/**
 * Debug log of the SDK's requests: a tag, the place in the code, and the message.
 */
public class FunLog {
    public static void i(String tag, String where, String msg) {
        Log.i(tag, where + ": " + msg);
    }
}
