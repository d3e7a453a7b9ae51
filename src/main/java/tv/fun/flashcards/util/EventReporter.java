/*
 * Sends a named event to MobclickAgent analytics through the application instance, then logs the
 * event name under the tag "ReportUtil".
 */
package tv.fun.flashcards.util;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import tv.fun.flashcards.ui.FunApplication;

public class EventReporter {
    public static void reportEvent(String event){
        MobclickAgent.onEvent(FunApplication.getInstance(),event);
        Log.v("ReportUtil","report:"+event);
    }
}
