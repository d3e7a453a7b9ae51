/*
 * Static helpers report device facts to the rest of the app: screen size from display metrics,
 * total memory read from /proc/meminfo, app version, a brand looked up through a content provider
 * keyed by build model and screen properties, a channel id from manifest meta-data, Wi-Fi state
 * and MAC, and whether a package can be launched. Brand and channel are cached in static fields
 * after a lookup, so later calls skip the work. The low-memory flag is set only by checkLowMemory,
 * so isLowMemoryDevice reports false until that has run on a small-memory device.
 */
package tv.fun.flashcards.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

import tv.fun.advert.log.AdvertLogger;
import tv.fun.flashcards.R;
import tv.fun.flashcards.ui.FunApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DeviceUtil2 {
    /**
     * Cached channel id; once non-empty it is returned directly by getChannelId without reading
     * the package manager again.
     */
    private static String channel;
    /**
     * Starts false and is only ever set to true by checkLowMemory; nothing in this class resets
     * it.
     */
    private static boolean isLowMemory = false;
    private static String deviceId;
    private static String deviceName;
    /**
     * Cached brand; only a non-null lookup result lets getDeviceBrand skip the provider query on
     * later calls.
     */
    private static String brand;

    public static void checkLowMemory(Context context) {
        // getMemoryMb returns whole megabytes rounded up, or 0 when /proc/meminfo cannot be read,
        // so a read failure also marks the device as low-memory.
        if (getMemoryMb(FunApplication.getInstance()) < 921.6) {
            isLowMemory = true;
        }
        Log.v("DeviceUtil", "isLowMemoryDevice:"+isLowMemory);
    }
    
    /**
     * 获取本device的显示分辨率-宽度
     */
    public static int getScreenWidth(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.widthPixels;

    }

    /**
     * 获取本device的显示分辨率-高度
     */
    public static int getScreenHeight(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.heightPixels;

    }

    public static String getAppVersionName(Context context) {

        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null PackageInfo or empty versionName leaves the result as "", while a lookup
            // exception yields "versionUnknown" instead.
            if (pi != null && !TextUtils.isEmpty(pi.versionName)) {
                versionName = pi.versionName;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            versionName = "versionUnknown";
        }
        return versionName;
    }

    public static String getDeviceBrand(Context context) {

        if (brand != null)
            return brand;

        String deviceModel = android.os.Build.MODEL;

        // The provider row must match the build model together with the panel model and art model
        // system properties; the brand column of the first matching row is used.
        Uri uri = Uri.parse("content://" + "model" + "/device_info");
        String panelModel = SystemPropertyUtil2.getSystemProperty("ro.product.screen.model");
        String artModel = SystemPropertyUtil2.getSystemProperty("ro.product.screen.artmodel");

        Cursor modelCursor = context.getContentResolver()
                .query(uri, null,
                        "device_model= ? and panel_model = ? and panel_class = ? ",
                        new String[] { deviceModel, panelModel, artModel }, null);

        // No provider answered, so the cached field is returned, which is still null at this
        // point, and the query is repeated on the next call.
        if (null == modelCursor) {
            return brand;
        }
        try {
            if (modelCursor.moveToFirst()) {
                // When no row matches, moveToFirst is false and brand stays null, so the lookup is
                // retried next time.
                brand = modelCursor.getString(modelCursor.getColumnIndex("brand"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            modelCursor.close();
        }
        return brand;

    }

    public static boolean isLowMemoryDevice() {
        return isLowMemory;
    }

    /**
     * 获取Android设备的总内存
     */
    public static int getMemoryMb(Context context) {

        String memoryInfoStr = null;

        try {

            FileReader memoryFileReader = new FileReader("/proc/meminfo");

            BufferedReader memoryBufferedReader = new BufferedReader(memoryFileReader, 8192);

            // The first line of /proc/meminfo is the total-memory entry, for example "MemTotal:
            // 2000000 kB"; splitting on whitespace puts the kilobyte count at index 1.
            memoryInfoStr = memoryBufferedReader.readLine().split("\\s+")[1];

            memoryBufferedReader.close();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Converts kilobytes to megabytes rounded up: 2000000 / 1024 = 1953.125, and ceil gives
        // 1954; if the read failed the result is 0.
        return memoryInfoStr != null ? (int) Math.ceil(Float.valueOf(memoryInfoStr) / 1024) : 0;

    }

    public static String getAdShowProperty() {
        return SystemPropertyUtil2.getSystemProperty("service.appad.show");
    }
    /**
     * 获取渠道id
     */
    public static String getChannelId() {
        // A null or empty cached value forces a fresh meta-data read.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        Context context = FunApplication.getInstance();
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // Bundle.getInt returns 0 when the key is absent or not an int, so in that
                    // case the cached channel becomes "0" rather than staying null.
                    channel = String.valueOf(appInfo.metaData.getInt("UMENG_CHANNEL"));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Null only when package info or its meta-data was unavailable, or the package name lookup
        // threw.
        return channel;
    }

    /**
     * 判断渠道是否属于下列渠道之一
     */
    public static boolean isFunChannel() {

        String channel = getChannelId();
        Log.v("DeviceUtil", "channel:"+channel);
        
        // A null channel matches nothing; otherwise it must equal, ignoring case, one of seven
        // channel string resources read fresh on every call.
        if (channel == null)
            return false;
        if (channel.equalsIgnoreCase(FunApplication.getApplicationInstance().getString(R.string.str_channel_funsion)))
            return true;
        if (channel.equalsIgnoreCase(FunApplication.getApplicationInstance().getString(R.string.str_channel_FUNUIstore)))
            return true;
        if (channel.equalsIgnoreCase(FunApplication.getApplicationInstance().getString(R.string.str_channel_cvte)))
            return true;
        if (channel.equalsIgnoreCase(FunApplication.getApplicationInstance().getString(R.string.str_channel_toptech)))
            return true;
        if (channel.equalsIgnoreCase(FunApplication.getApplicationInstance().getString(R.string.str_channel_cultraview)))
            return true;
        if (channel.equalsIgnoreCase(FunApplication.getApplicationInstance().getString(R.string.str_channel_iotv)))
            return true;
        if (channel.equalsIgnoreCase(FunApplication.getApplicationInstance().getString(R.string.str_channel_videoscape_flashcards)))
            return true;
        return false;
    }

   

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conman == null) {
            AdvertLogger.error("Get is wifi connect error!");
            return false;
        }

        NetworkInfo wifi = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing Wi-Fi NetworkInfo is treated the same as a disconnected one.
        if (wifi == null || !wifi.isConnected()) {

            return false;
        } else {
            return true;
        }

    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr == null) {
            Log.e("DeviceUtil", "Get wifi mac error!");
            return null;
        }

        WifiInfo info = wifiMgr.getConnectionInfo();

        // Null is returned both when there is no connection info and when the MAC itself is
        // unavailable.
        if (info == null || info.getMacAddress() == null) {
            return null;
        }

        return info.getMacAddress();
    }
    
    
    /**
     * Presence is judged by a launcher intent, so an installed package with no launchable activity
     * reports false.
     */
    public static boolean isAppInstalled(final Context context, String pkgName) {
        return getLaunchIntent(context, pkgName) != null;
    }

    public static Intent getLaunchIntent(final Context context, String pkgName) {
        return context.getPackageManager().getLaunchIntentForPackage(pkgName);
    }
    public static String getEmptyString() {
        return "";
    }
}
