/*
 * Static helpers that read the device id from the SDK helper singleton, using the Context held by
 * AppConfig, and read the version name of any installed package from the PackageManager.
 */
package tv.fun.flashcards.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.obrilor.sdk.api.FunSdkHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.flashcards.res.AppConfig;

public class AppInfo{
    private static boolean cachedFlagA = false;
    private static boolean cachedFlagB = false;

    public static String getDeviceId(){
        return FunSdkHelper.getInstance().getDeviceId(AppConfig.getInstance().getContext());
    }

    public static String getAppVersionName(Context context, String packageName) {
        String result = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (pi != null) {
                if (!TextUtils.isEmpty(pi.versionName)) {
                    result = pi.versionName;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // An installed package with no versionName gives an empty string; an unknown package
            // name or any other failed lookup gives the marker "versionUnknown" instead.
            result = "versionUnknown";
        }
        return result;
    }
}
