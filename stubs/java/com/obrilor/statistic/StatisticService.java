// Stand-in for the device's statistics service SDK (com.obrilor.statistic, not served by any
// registry): report() writes each event with its values to the log under the tag StatisticService.
package com.obrilor.statistic;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

public class StatisticService {

    public static void report(Context context, String category, String event, ContentValues values) {
        Log.i("StatisticService", category + "/" + event + ": " + values);
    }
}
