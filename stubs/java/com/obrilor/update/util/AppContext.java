// Stand-in for the usage-report SDK's application holder (a vendor SDK no registry serves).
package com.obrilor.update.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppContext {
    private static Context sContext;

    public static void set(Context context) {
        sContext = context;
    }

    public static String getVersionCodeString() {
        try {
            return String.valueOf(sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName() {
        return sContext.getApplicationInfo().loadLabel(sContext.getPackageManager()).toString();
    }
}
