/*
 * Holds process-wide static references to the Application and its Context, which outside callers
 * set through the setters, and keeps a per-instance list of open activities that removeAllActivity
 * walks.
 */
package tv.fun.flashcards.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FunApplication extends Application {

    public static final String PACKAGE_NAME = "tv.fun.flashcards";

    private String TAG = "FunApplicationsdk";

    /**
     * Both statics stay null until a caller such as FunPaySDK.init sets them, so the getters
     * return null before then.
     */
    private static Application sInstance;
    private static Context context;
    private List<Activity> mOpenActivityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        FunApplication.context = context;
    }

    public static void setInstance(Application app) {
        sInstance = app;
    }

    public static Application getInstance() {
        return sInstance;
    }

    public void addActivity(Activity modeActivity) {
        mOpenActivityList.add(modeActivity);
    }

    public void removeActivity(Activity modeActivity) {
        mOpenActivityList.remove(modeActivity);
    }

    /**
     * Calls finish on each non-null entry but leaves the list itself unchanged. Entries leave the
     * list only through removeActivity.
     */
    public void removeAllActivity() {
        for (Activity mode : mOpenActivityList) {
            if (mode != null) {
                mode.finish();
            }
        }
    }

}
