/*
 * Static helpers for the device id, reading raw resources, copying the bundled icon font into the
 * files directory, looking up package versions, URL encoding and checking running activities. Most
 * helpers catch exceptions, print them and return a fallback value instead of throwing, so callers
 * have to check for empty strings, zero or false.
 */
package tv.fun.flashcards.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.obrilor.sdk.api.FunSdkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import tv.fun.flashcards.R;
import tv.fun.flashcards.ui.FunApplication;

public class AppUtils {
    private static boolean enabled;
    private static boolean debugMode;

    /**
     * Delegates to the Fun SDK with the application context.
     */
    public static String getDeviceId() {
        return FunSdkHelper.getInstance().getDeviceId(FunApplication.getApplicationInstance());
    }

    /**
     * Decodes with the platform default charset and appends a newline after every line, so "a\nb"
     * comes back as "a\nb\n". Any read error returns an empty string and drops the content already
     * read.
     */
    public static String readRawText(Context context, int rawId) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader bf = null;
        try {
            InputStream istr = context.getResources().openRawResource(rawId);
            InputStreamReader in = new InputStreamReader(istr);
            bf = new BufferedReader(in);
            String line;
            while ((line = bf.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (bf != null)
                    bf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * Copies the raw iconfont resource to iconfont.ttf in the files directory. Returns true only
     * when this call wrote the file. False means the directory could not be made, the file already
     * exists, or the copy failed.
     */
    public static boolean copyIconFont(Context context) {
        File iconFontFile = null;
        File filesDir = context.getFilesDir();
        if (!filesDir.exists()) {
            boolean mkdir = filesDir.mkdirs();
            if (mkdir == false) {
                Log.i(AppUtils.class.getSimpleName(), "filesDir.mkdirs() failed.");
                return false;
            }
        }
        iconFontFile = new File(filesDir, "iconfont.ttf");
        // An existing file is left as it is and reported as false.
        if (iconFontFile.exists()) {
            return false;
        }
        InputStream inputStream = null;
        FileOutputStream out = null;
        try {
            inputStream = context.getResources().openRawResource(
                    R.raw.iconfont);
            out = new FileOutputStream(iconFontFile);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Deletes the partly written file so the next call retries the copy instead of finding
            // a file already there.
            iconFontFile.delete();
            return false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns an empty string when the package has no version name, and versionUnknown when the
     * lookup throws, for example when the package is not installed.
     */
    public static String getVersionName(Context context, String pkg) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            if (null != packageInfo) {
                if (!TextUtils.isEmpty(packageInfo.versionName)) {
                    versionName = packageInfo.versionName;
                }
            }
        } catch (Exception e) {
            versionName = "versionUnknown";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the lookup fails; otherwise the int versionCode is widened to long.
     */
    public static long getVersionCode(Context context, String pkg) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            if (null != packageInfo) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Null or empty input, and an encoding failure, give an empty string. Other input is
     * form-encoded as UTF-8, so "a b" becomes "a+b".
     */
    public static String urlEncode(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                return URLEncoder.encode(str, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolves clazz to a component and compares it only with the base activity of up to 10
     * running tasks, so an activity stacked above another in the same task is not found. Returns
     * false when clazz does not resolve. Since API 21, getRunningTasks returns only the caller's
     * own tasks.
     */
    public static boolean isActivityRunning(Class<?> clazz) {
        Intent newIntent = new Intent(FunApplication.getInstance(), clazz);
        ComponentName aimCmp = newIntent.resolveActivity(FunApplication.getInstance().getPackageManager());

        if (aimCmp != null) {
            ActivityManager am = (ActivityManager) FunApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
                ComponentName currentCmp = taskInfo.baseActivity;
                if (currentCmp.equals(aimCmp)) {
                    return true;
                }
            }
        }
        return false;
    }

}
