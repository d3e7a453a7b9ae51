// Stand-in for the TV's security component statistics SDK (com.obrilor.android.ottsecurity, not
// served by any registry): report() writes each event with its values to the log under the tag OttStatistics.
package com.obrilor.android.ottsecurity;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

public class OttStatistics {

    public static void report(Context context, int type, String event, ContentValues values) {
        Log.i("OttStatistics", type + "/" + event + ": " + values);
    }
}
