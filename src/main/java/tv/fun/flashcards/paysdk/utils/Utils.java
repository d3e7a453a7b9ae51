/*
 * Static Android helpers that read or compute values for the app. They cover a device identifier
 * from FunSdkHelper, screen size, whether packages are installed and their version, text loaded
 * from assets or raw resources, a cache directory path, random numbers, URL encoding, date parsing
 * and a running-task check. The resource, package, encoding and date helpers catch their own
 * exceptions, print the stack trace and return a fallback such as an empty string, zero or false.
 * The only shared state is the pair of static flags that memoize isFunTVPlatform.
 */
package tv.fun.flashcards.paysdk.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obrilor.sdk.api.FunSdkHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import tv.fun.flashcards.paysdk.FunApplication;

/**
 * Utility functions
 *
 */
public class Utils {

    /**
     * Set to true by the first isFunTVPlatform call; from then on sIsFuntv is returned without
     * asking the package manager again.
     */
    private static boolean sFuntvChecked = false;
    /**
     * Cached result of the package check, meaningful only once sFuntvChecked is true.
     */
    private static boolean sIsFuntv = false;

    /**
     * Get Ethernet mac
     */
    public static String getLocalEthMacAddress() {
        return FunSdkHelper.getInstance().getDeviceId(FunApplication.getContext());
    }

    /**
     * Get WIFI mac
     */
    public static String getWifiMac(Context context) {
        // Returns the same SDK identifier as getLocalEthMacAddress; the context argument is
        // ignored and the application context is used instead.
        return FunSdkHelper.getInstance().getDeviceId(FunApplication.getContext());
    }

    public static int getScreenWidthPixels(Context context) {
        DisplayMetrics metric = new DisplayMetrics();

        // The empty DisplayMetrics created above is discarded; width and height come from the
        // context's resources.
        metric = context.getResources().getDisplayMetrics();
        return metric.widthPixels; // real size (unit: pixel)
    }

    public static int getScreenHeightPixels(Context context) {
        DisplayMetrics metric = new DisplayMetrics();

        metric = context.getResources().getDisplayMetrics();
        return metric.heightPixels; // real size (unit: pixel)
    }

    /**
     * Use for check some packages exist
     * @return boolean
     */
    public static boolean checkPackageListInstalled(Context context, String[] packageList) {
        // Returns true as soon as any listed package is found, so list order only affects how many
        // lookups run; a null or empty array gives false.
        if(packageList==null || packageList.length<=0) {
            return false;
        } else {
            for(String packageName: packageList) {
                if(checkPackageInstalled(context, packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    private static boolean checkPackageInstalled(Context context, String packageName) {
        // Null or empty names count as not installed and skip the lookup.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data
            // directory, so those count as installed.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return true;
        }
    }
    
    /**
     *  Tells whether the app runs on a Fun TV platform, judged by whether
     *  one of some known packages is installed. The result is cached.
     *
     *      This can be regard as a feature switch.
     */
    public static boolean isFunTVPlatform(Context context){
        // The first caller's context decides the cached answer; later calls ignore their context
        // argument.
        if(!sFuntvChecked) {
            String[] wishPackageList = {"tv.fun.settings","com.bestv.ott", "tv.fun.children"};
            sIsFuntv = checkPackageListInstalled(context, wishPackageList);
            sFuntvChecked = true;
        }
        return sIsFuntv;
    }
    
    /**
     * This method use to load html or json resource from assets path
     */
    public static String getFromAssets(Context context, String assetsFileName) {
        StringBuffer sb = new StringBuffer();
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets()
                    .open(assetsFileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            // Lines are joined with no separator, so lines "a" and "b" give "ab"; on a read error
            // the text read so far is returned, and a missing asset gives "".
            String line = "";
            while ((line = bufReader.readLine()) != null)
                sb.append(line);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return sb.toString();
    }

    /**
     * This method use to load html or json resource from raw path
     */
    public static String getFromRaw(Context context, int rawFileResId) {
        String result = "";
        StringBuffer sb = new StringBuffer();
        try (InputStream inputStream = context.getResources().openRawResource(rawFileResId);
             InputStreamReader inputReader = new InputStreamReader(inputStream);
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            // Unlike getFromAssets, each line gets a trailing newline, so "a" and "b" give
            // "a\nb\n"; any error discards partial text and returns "".
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            result = sb.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
        return result;
    }

    public static File getDiskCacheDir(Context context) {
        File cacheDir;
        // The external cache is used only while external storage is mounted; otherwise the
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        // Only the path of the "images" subdirectory is built; the directory is not created here.
        return new File(cacheDir, "images");
    }

    /*
     * get the version name of application, exp. "1.0.1"
     */
    public static String getAppVersionName(Context context, String appPkgName) {
        // Stays "" when the package has no version name; becomes "versionUnknown" when the lookup
        // throws, for example because the package is not installed.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(appPkgName, 0);
            if (packageInfo != null && !TextUtils.isEmpty(packageInfo.versionName)) {
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            versionName = "versionUnknown";
            ThrowableExtension.printStackTrace(e);
        }
        return versionName;
    }

    public static int getNum(int start, int end) {
        // Result lies in [start, end): getNum(3, 7) calls nextInt(4), giving 0..3, then adds 3 for
        // 3..6. When end <= start it returns 0, not start.
        if (end > start) {
            return (new Random()).nextInt(end - start) + start;
        }
        return 0;
    }

    public static String getUTF8EncodeString(String str) {
        try {
            // Form-encodes as UTF-8, so "a b&c" becomes "a+b%26c"; null or empty input yields "".
            if (!TextUtils.isEmpty(str)) {
                return URLEncoder.encode(str, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    public static long DateStringToLong(String DateString) {
        long dateLong = 0;
        if (DateString == null) {
            return 0;
        }
        // Parsed in the device's default time zone; the result is epoch seconds with milliseconds
        // dropped, and null or unparseable input gives 0, which cannot be told apart from the
        // epoch itself.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = date_format.parse(DateString);
            dateLong = date.getTime() / 1000;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } 
        return dateLong;
    }
    
    /**
     * Whether a running task has cls as its base activity
     */
    public static boolean isExistMainActivity(Class<?> cls) {

        Intent intent = new Intent(FunApplication.getInstance(), cls);
        // If cls does not resolve to an activity, the result is false and no tasks are queried.
        ComponentName cmpName = intent.resolveActivity(FunApplication.getInstance()
                .getPackageManager());
        boolean flag = false;
        if (cmpName != null) { 
            ActivityManager am = (ActivityManager) FunApplication.getInstance().getSystemService(
                    Context.ACTIVITY_SERVICE);
            // Only the ten most recent running tasks are inspected, and a match needs cls to be a
            // task's base activity, not just somewhere on its stack.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;  
                }
            }
        }
        return flag;
    }

}
