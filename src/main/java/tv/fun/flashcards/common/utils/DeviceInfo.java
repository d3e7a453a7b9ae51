/*
 * Gathers device facts: the app's own version name, a brand looked up in a content provider keyed
 * by build and screen properties, a brand_model string, a low-end verdict from chip type and total
 * RAM, and a coded network type. Only the brand is kept in a static field after a successful
 * provider row; the other results are computed again on each call. isLowEndDevice and
 * getNetworkType take their Context from AppConfig, so AppConfig must already hold one when they
 * run.
 */
package tv.fun.flashcards.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.flashcards.res.AppConfig;

/**
 * 获取设备信息
 */

public class DeviceInfo {
    private static String cachedPanelModel;
    private static String cachedBrand;//品牌
    private static String cachedBuildModel;
    private static String cachedChipType;
    
    public static String getVersionName(Context context) {
        String result = "";
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                if (!TextUtils.isEmpty(pi.versionName)) {
                    result = pi.versionName;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Same rule as the package lookup helper: empty string when versionName is blank,
            // "versionUnknown" on any failure.
            result = "versionUnknown";
        }
        return result;
    }
    
    public static String getBrand(Context context) {
        // A brand that was already read is returned without a new query; a null result is not
        // stored, so a missing provider or row repeats the query on the next call.
        if (cachedBrand != null) { 
            return cachedBrand;
        }
        
        String buildModel = Build.MODEL;        
        Uri baseUri = Uri.parse("content://" + "model" + "/device_info");
        // A row must match all three values: Build.MODEL, the screen model property and the screen
        // art model property. A property that is not set comes back as "unknown" and is matched
        // literally.
        Cursor cursor = context.getContentResolver().query(baseUri, null, "device_model= ? and panel_model = ? and panel_class = ? ", new String[] {buildModel, SystemPropertyUtil2.getSystemProperty("ro.product.screen.model"), SystemPropertyUtil2.getSystemProperty("ro.product.screen.artmodel")}, null);
        if (cursor == null) {
            return cachedBrand;
        }
        try {
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                cachedBrand = cursor.getString(cursor.getColumnIndex("brand"));
            }
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        } finally {
            cursor.close();
        }
       
        return cachedBrand;
    }

    public static String getDeviceModel() {
        // build model = brand + _+ model
        String model = Build.BRAND + "_" + Build.MODEL;
        // Spaces are stripped from the joined string, so brand "ab c" with model "d 1" gives
        // "abc_d1".
        model = model.replaceAll(" ", "");
        return model;

    }

    public static boolean isLowEndDevice() {
        // Chip type 338 counts as low end whatever the memory size.
        if(SystemPropertyUtil2.getSystemProperty("persist.sys.chiptype").equals("338")) {
            return true;
        }

        Context context = AppConfig.getInstance().getContext();
        int totalMemory = getTotalMemoryMb(context);
        // The threshold is 1024*0.92 = 942.08 MB, so a total of 942 MB or less is low end and 943
        // MB or more is not. A failed memory read returns 0 and therefore also counts as low end.
        if(totalMemory >= 1024*0.92)
            return false;
        return true;
    }

    public static int getTotalMemoryMb(Context context) {

        int num = 0;
        String content = null;
        try {
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(reader , 8192);
            content = bufferedReader.readLine();
            // The first line of /proc/meminfo has the form "MemTotal: 2048000 kB"; splitting on
            // whitespace puts the kB figure at index 1.
            content = content.split("\\s+")[1];
            bufferedReader.close();
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
        if (content != null) {
            // Converts kB to MB and rounds up: 2048000 kB / 1024 gives 2000 MB, and 1000001 kB
            // gives 977 MB. If the read failed, num stays 0.
            num = (int) Math.ceil(Float.valueOf(content) / 1024);
        }
        return num;
    }

    public static int getNetworkType() {
        //-1网络不可用
        //1 wifi
        //2 以太网
        //3 移动网络
        NetworkInfo info = getActiveNetworkInfo(AppConfig.getInstance().getContext());
        // No active network and a network that is not connected both give -1, the same code as any
        // type other than wifi, ethernet or mobile.
        if (info==null || !info.isConnected()) {
            return -1;
        }

        switch (info.getType()){
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return -1;
        }
    }

    public static NetworkInfo getActiveNetworkInfo(Context context){
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                return mConnectivityManager.getActiveNetworkInfo();
            }
        }catch (Exception e){
        	ThrowableExtension.printStackTrace(e);
        }

        // Null is returned when the service is missing or the lookup throws; getNetworkType treats
        // that as no network.
        return null;
    }
}
