/*
 * Static helpers that report screen size, app package data, device facts, the distribution channel
 * and Wi-Fi state. Brand, UI version and display name come from a content provider queried by
 * Build.MODEL and two screen system properties. The channel comes from manifest meta-data. These
 * four values are cached in static fields, but only once a lookup yields a value, so a failed
 * lookup is repeated on the next call. isBftv, isCoocaa and isFunsionChannel all compare the
 * cached channel against fixed values. The low-memory flag holds only what the last CheckMemory
 * call computed.
 */
package tv.fun.flashcards.paysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.flashcards.paysdk.FunApplication;
import tv.fun.flashcards.paysdk.R;

/**
 * 设备信息工具类
 */
public class DeviceUtil {

    public static final String TAG = "DeviceUtil";
    /**
     * Per-process caches; null means not looked up yet or the last lookup found nothing.
     */
    private static String sBrand = null;
    private static String sSystemVersion = null;
    private static String sDisplayName = null;
    private static String sChannelNumber = null;
    /**
     * Stays false until CheckMemory runs.
     */
    private static boolean isLowMemoryDevice = false;

    /**
     * Uses the screen size as the memory signal: the sum of width and height in pixels is compared
     * with 3000.
     */
    public static void CheckMemory(Context context) {

        // Example: 1280 by 720 gives 2000, which is low; 1920 by 1080 gives exactly 3000, which is
        // not.
        isLowMemoryDevice = getScreenWidthPixels(context) + getScreenHeightPixels(context) < 3000;

        Log.v(TAG, "isLowMemoryDevice:" + isLowMemoryDevice);
    }

    // 获取屏幕的width
    public static int getScreenWidthPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics of the display this context's resources are configured for; orientation decides
        // which side counts as width.
        metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        return width;
    }

    // 获取屏幕的height
    public static int getScreenHeightPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        return height;
    }

    /**
     * 获取应用名称
     */
    synchronized public static String getAppName(Context context) {
        // Resolves the application label through its resource id; any exception, including a label
        // with no resource id, yields null.
        String appName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return appName;
    }

    /**
     * 获取应用版本名称
     *
     * @return versionName
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when the package has no version name, and "versionUnknown" only when the
        // lookup throws.
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (pi != null && !TextUtils.isEmpty(pi.versionName)) {
                version = pi.versionName;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            version = "versionUnknown";
        }
        return version;
    }

    /**
     * 获取设备品牌
     *
     * @return brand
     */
    public static String getDeviceBrand(Context context) {

        // Served from the cache once a brand has been found.
        if (null != sBrand)
            return sBrand;

        String model = Build.MODEL;
        // Selects the row for this model and panel, using the screen model and art model system
        // properties, from the device_info table of the "model" provider.
        Uri uriBrandInfo = Uri.parse("content://" + "model" + "/device_info");
        Cursor dModelCursor = null;
        dModelCursor = context.getContentResolver().query(
                uriBrandInfo,
                null,
                "device_model= ? and panel_model = ? and panel_class = ? ",
                new String[]{
                        model,
                        SystemPropertyUtil.getSystemProperty("ro.product.screen.model"),
                        SystemPropertyUtil.getSystemProperty("ro.product.screen.artmodel")
                }, null);

        // A null cursor, for example when no provider answers, returns the cached value, which is
        // still null here.
        if (null == dModelCursor) {
            return sBrand;
        }

        try {
            if (dModelCursor.moveToFirst()) {
                // Only the first matching row is read; a missing brand column makes getString
                // throw, which is caught, so the cache stays null.
                sBrand = dModelCursor.getString(
                        dModelCursor.getColumnIndex("brand"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The cursor is closed on every path once it exists.
            dModelCursor.close();
        }
        return sBrand;
    }

    /**
     * 获取系统版本 供外部调用
     */
    public static String getSystemVersion(Context context) {
        // Queries build_info with the same keys as getDisplayName but reads ui_version; each
        // method keeps its own cache, so each runs its own query.
        if (null != sSystemVersion)
            return sSystemVersion;

        String model = Build.MODEL;

        // The supper argument is the panel string built by getSupperField.
        Uri uriBuildInfo = Uri.parse("content://" + "model" + "/build_info");
        Cursor dModelCursor = null;
        dModelCursor = context.getContentResolver().query(
                uriBuildInfo,
                null,
                "device_model=? and supper = ?",
                new String[]{
                        model,
                        getSupperField()
                },
                null);

        if (null == dModelCursor) {
            return sSystemVersion;
        }

        try {
            if (dModelCursor.moveToFirst()) {
                sSystemVersion = dModelCursor.getString(
                        dModelCursor.getColumnIndex("ui_version"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            dModelCursor.close();
        }
        return sSystemVersion;
    }

    /*
     *  获取机型名
     */
    public static String getDisplayName(Context context) {
        // Same build_info lookup as getSystemVersion, reading the display_name column of the first
        // row.
        if (sDisplayName != null) {
            return sDisplayName;
        }

        String model = Build.MODEL;

        Uri uriBuildInfo = Uri.parse("content://" + "model" + "/build_info");
        Cursor dModelCursor = null;
        dModelCursor = context.getContentResolver().query(
                uriBuildInfo,
                null,
                "device_model=? and supper = ?",
                new String[]{
                        model,
                        getSupperField(),
                },
                null);

        if (null == dModelCursor) {
            return sDisplayName;
        }

        try {
            if (dModelCursor.moveToFirst()) {
                sDisplayName = dModelCursor.getString(
                        dModelCursor.getColumnIndex("display_name"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            dModelCursor.close();
        }
        return sDisplayName;
    }

    /**
     * Joins the screen model and art model properties with a hyphen, for example "A" and "B" give
     * "A-B".
     */
    public static String getSupperField() {
        String panel = SystemPropertyUtil.getSystemProperty("ro.product.screen.model")
                + "-" + SystemPropertyUtil.getSystemProperty("ro.product.screen.artmodel");
        return panel;
    }

    /**
     * True only when the chip type property equals "338" exactly, case-sensitively.
     */
    public static boolean is338() {
        String type = SystemPropertyUtil.getSystemProperty("persist.sys.chiptype");
        if (type.equals("338")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the flag from the last CheckMemory call, or false if it never ran.
     */
    public static boolean isLowMemoryDevice() {
        return isLowMemoryDevice;
    }

    /**
     * Returns the raw system property value without interpreting it.
     */
    public static String getAdvertStatus() {
        return SystemPropertyUtil.getSystemProperty("service.appad.show");
    }

    /**
     * 获取渠道信息 在AndroidManifest.xml里面查找
     */
    public static String getAppChannel() {
        // A cached non-empty channel is returned without touching the package manager; it uses the
        // application context, so no caller context is needed.
        if (!TextUtils.isEmpty(sChannelNumber))
            return sChannelNumber;

        Context context = FunApplication.getContext();
        try {
            PackageManager packageManager = context.getPackageManager();
            if (null != packageManager) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (null != applicationInfo && null != applicationInfo.metaData) {
                    // Bundle.getInt returns 0 when the key is missing or not an integer, so such a
                    // manifest yields "0", and that value is cached too.
                    int channelNumber = applicationInfo.metaData.getInt("UMENG_CHANNEL");
                    sChannelNumber = String.valueOf(channelNumber);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return sChannelNumber;
    }

    /**
     * Returns false for a null channel; otherwise the channel is compared, ignoring case, with
     * seven channel strings from resources.
     */
    public static boolean isFunsionChannel() {
        String vendorId = getAppChannel();
        Log.v(TAG, "channel:" + vendorId);
        boolean isFunsionStr = false;
        if (vendorId == null) {
            return isFunsionStr;
        }
        if (vendorId.equalsIgnoreCase(FunApplication.getContext().getString(R.string.str_channel_funsion))
                || vendorId.equalsIgnoreCase(FunApplication.getContext().getString(R.string.str_channel_FUNUIstore)) ||
                vendorId.equalsIgnoreCase(FunApplication.getContext().getString(R.string.str_channel_cvte)) ||
                vendorId.equalsIgnoreCase(FunApplication.getContext().getString(R.string.str_channel_toptech)) ||
                vendorId.equalsIgnoreCase(FunApplication.getContext().getString(R.string.str_channel_cultraview)) ||
                vendorId.equalsIgnoreCase(FunApplication.getContext().getString(R.string.str_channel_iotv)) ||
                vendorId.equalsIgnoreCase(FunApplication.getContext()
                        .getString(R.string.str_channel_videoscape_flashcards))) {
            isFunsionStr = true;
        }
        return isFunsionStr;
    }

    /**
     * 当前网络是否为WIFI
     *
     * @param context 实力
     * @return ture then wifi.
     */
    public static boolean isWifiConnected(Context context) {
        // Checks only the Wi-Fi network entry; other connected networks still give false.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            Log.e(TAG, "Get is wifi connect error!");
            return false;
        }
        // A missing Wi-Fi entry and a disconnected one both give false.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 获取MAC地址
     *
     * @param context 实力
     * @return mac or null.
     */
    public static String getWifiMac(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            Log.e(TAG, "Get wifi mac error!");
            return null;
        }
        // Returns whatever MAC string the Wi-Fi service reports for the current connection, or
        // null when there is none.
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            return wifiInfo.getMacAddress();
        }
        return null;
    }

    public static boolean isBftv() {
        // equalsIgnoreCase on a null argument gives false, so an unknown channel is never treated
        // as a match here or in isCoocaa.
        return "2212".equalsIgnoreCase(getAppChannel());
    }

    public static boolean isCoocaa() {
        return "2188".equalsIgnoreCase(getAppChannel());
    }

    public static String getSn() {
        return "";
    }
}
