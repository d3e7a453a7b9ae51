/*
 * Static helpers for an Android app: screen size, text from assets and raw resources, copying a
 * bundled font, package checks, input length checks and a device identifier. Three static fields
 * cache results for the process. initDeviceId fills sDeviceId once, and getMac only returns what
 * was stored, so initDeviceId must run first. The identifier comes from the first source that
 * answers: the eth0 address file, a vendor TV API reached by reflection, then phone ids, the Wi-Fi
 * MAC and a persisted random UUID.
 */
package com.obrilor.sdk.utils;

import com.obrilor.sdk.util2.AesUtils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrilor.sdk.account.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Empty means not yet resolved; once initDeviceId stores a non-empty value, it is returned
     * unchanged for the rest of the process.
     */
    private static String sDeviceId = "";
    /**
     * Set after the first isFunTVPlatform call so the package lookup runs only once; sIsFuntv
     * holds that answer.
     */
    private static boolean sFuntvChecked;
    private static boolean sIsFuntv;


    public static int getScreenWidthPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Lines are joined with no separator, so the asset's line breaks are lost; on any error the
     * text read so far, possibly empty, is returned.
     */
    public static String getFromAssets(Context context, String fileName) {
        StringBuffer buffer = new StringBuffer();
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {

            String line;
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return buffer.toString();
    }

    // Always reads the pay agreement raw resource; the name argument is not used.
    public static String getFromRaw(Context context, String fileName) {
        StringBuffer buffer = new StringBuffer();
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.payagreement);
             InputStreamReader inputReader = new InputStreamReader(inputStream);
             BufferedReader bufReader = new BufferedReader(inputReader)) {

            String line;
            // Each line, the last included, is followed by '\n'; a failure returns what was
            // gathered before it.
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line).append('\n');
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return buffer.toString();
    }

    /**
     * Reads the kernel's eth0 address file and returns whatever was read before any error,
     * trimmed, so a missing file gives an empty string, which initDeviceId treats as no answer.
     */
    private static String getLocalEthMacAddress() {
        StringBuilder builder = new StringBuilder(12);
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            char[] chars = new char[24];

            int read;
            while((read = reader.read(chars)) > 0) {
                builder.append(chars, 0, read);
            }
        } catch (Exception e) {
            Log.e("MacLog", "Couldn\'t read mac address", e);
            ThrowableExtension.printStackTrace(e);
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }

        return builder.toString().trim();
    }




    /**
     * Looks up a vendor TV class by name and asks its getEnvironment method for the macaddr entry;
     * an absent class or any failed reflective step returns null.
     */
    private static String getMstarMac() {
        try {
            Class tvManagerClass = Class.forName("com.mstar.android.tvapi.common.TvManager");
            Constructor[] constructors = tvManagerClass.getDeclaredConstructors();
            // After this, isAccessible is true for each constructor, so the loop calls the first
            // declared one with no arguments; one that needs arguments throws into the catch.
            AccessibleObject.setAccessible(constructors, true);
            int length = constructors.length;

            for (int i = 0; i < length; ++i) {
                Constructor constructor = constructors[i];
                if (constructor.isAccessible()) {
                    Object tvManager = constructor.newInstance();
                    Method getEnvironment = tvManagerClass.getMethod("getEnvironment", String.class);
                    String mac = (String) getEnvironment.invoke(tvManager, "macaddr");
                    return mac;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * Tries IMEI, SIM serial, Wi-Fi MAC, then the stored UUID, and returns the first usable one
     * with a prefix naming its source, e.g. an IMEI of 123 gives imei123. Each attempt has its own
     * catch, so a missing permission or null service just moves on; unknown comes back only if all
     * four fail.
     */
    private static String getDeviceId(Context context) {

        StringBuilder builder = new StringBuilder();

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                builder.append("imei");
                builder.append(deviceId);

                Log.i("getDeviceId : ", builder.toString());
                return builder.toString();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String simSerialNumber = telephonyManager.getSimSerialNumber();
            if (!TextUtils.isEmpty(simSerialNumber)) {
                builder.append("sn");
                builder.append(simSerialNumber);

                Log.i("getDeviceId : ", builder.toString());
                return builder.toString();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            // getByName gives null when there is no wlan0; the resulting exception is caught and
            // the UUID is tried next.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] hardwareAddress = wlan.getHardwareAddress();
            String mac = AesUtils.bytesToHex(hardwareAddress);
            if (isValidMacAddress(mac)) {
                builder.append("wifi");
                builder.append(mac);

                Log.i("getDeviceId : ", builder.toString());
                return builder.toString();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            String uuid = getUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                builder.append("id");
                builder.append(uuid);

                Log.i("getDeviceId : ", builder.toString());
                return builder.toString();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "unknown";
    }

    /**
     * Accepts six hyphen-separated pairs, six colon-separated pairs or twelve bare hex digits, any
     * case, and rejects all-zero and all-ff in each form. E.g. 00:1A:2B:3C:4D:5E returns true,
     * FF-FF-FF-FF-FF-FF lowercases to the broadcast value and returns false, and mixed separators
     * match no pattern and stay false.
     */
    public static boolean isValidMacAddress(String mac) {
        boolean valid = false;
        if (TextUtils.isEmpty(mac)) {
            return false;
        } else {
            Pattern pattern = Pattern.compile("^[A-Fa-f0-9]{2}(-[A-Fa-f0-9]{2}){5}$");
            Matcher matcher = pattern.matcher(mac);
            if (matcher.find()) {
                valid = !"00-00-00-00-00-00".equals(mac);
                valid &= !"ff-ff-ff-ff-ff-ff".equals(mac.toLowerCase());
            } else {
                pattern = Pattern.compile("^[A-Fa-f0-9]{2}(:[A-Fa-f0-9]{2}){5}$");
                matcher = pattern.matcher(mac);
                if (matcher.find()) {
                    valid = !"00:00:00:00:00:00".equals(mac);
                    valid &= !"ff:ff:ff:ff:ff:ff".equals(mac.toLowerCase());
                } else {
                    pattern = Pattern.compile("^[A-Fa-f0-9]{12}$");
                    matcher = pattern.matcher(mac);
                    if (matcher.find()) {
                        valid = !"000000000000".equals(mac);
                        valid &= !"ffffffffffff".equals(mac.toLowerCase());
                    }
                }
            }

            return valid;
        }
    }

    /**
     * Empty until initDeviceId has run, and may hold a non-MAC id such as imei… or unknown.
     */
    public static String getMac() {
        return sDeviceId;
    }

    /**
     * Null or empty names count as absent. Only NameNotFoundException means absent; any other
     * exception is logged and the package still counts as installed.
     */
    private static boolean checkPackageInstalled(Context context, String packageName) {
        if (packageName == null ) {
            return false;
        } else if ("".equals(packageName)) {
            return false;
        } else {
            try {
                context.getPackageManager().getApplicationInfo(packageName, 8192);
            } catch (PackageManager.NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            return true;
        }
    }
    /**
     * True as soon as one listed package is installed; a null or empty list is false.
     */
    public static boolean checkPackageListInstalled(Context context, String[] pkgList){


        if(pkgList == null || pkgList.length <= 0) {
            return false;
        } else {
            for(String pkg : pkgList) {
                if(checkPackageInstalled(context, pkg)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns true only when this call writes iconfont.ttf into the files directory; false if it
     * already exists, the directory cannot be made or the copy fails.
     */
    public static boolean copyIconFont2FileDir(Context context) {
        File filesDir = context.getFilesDir();
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            Log.i(Utils.class.getSimpleName(), "filesDir.mkdirs() failed.");
            return false;
        }

        File iconFontFile = new File(filesDir, "iconfont.ttf");
        if (iconFontFile.exists()) {
            return false;
        }

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.iconfont);
            outputStream = new FileOutputStream(iconFontFile);

            byte[] buffer = new byte[1024 * 8];
            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            return true;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Removes a partly written file so the exists check does not skip the copy next time.
            iconFontFile.delete();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }


    /**
     * The first call decides for the whole process: true if any of the three packages is
     * installed, and later calls return the stored answer.
     */
    public static boolean isFunTVPlatform(Context context) {
        if (!sFuntvChecked) {
            sIsFuntv = checkPackageListInstalled(context, new String[]{"tv.fun.settings", "com.bestv.ott", "tv.fun.children"});
            sFuntvChecked = true;
        }
        return sIsFuntv;
    }

    /**
     * Settings.System takes writes from an app without the WRITE_SETTINGS grant only below Android 6.0.
     */
    public static boolean isSettingsSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Only the length is checked, exactly 11; the characters need not be digits.
     */
    public static boolean isPhoneLenValid(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11;
    }

    /**
     * Six or more characters of any kind pass; null or empty fails.
     */
    public static boolean isPwdLenValid(String pwd) {
        return !TextUtils.isEmpty(pwd) && pwd.length() >= 6;
    }

    /**
     * Stores a random UUID under the uuid preference on first use, so later calls, and later runs
     * while the preference survives, get the same value.
     */
    private static String getUUID(Context context) {
        String uuid = PreferenceHelper.getString(context, "uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceHelper.putString(context, "uuid", uuid);
        }

        return uuid;
    }


    /**
     * The first non-empty result wins: eth0 file, vendor TV API, then getDeviceId. getDeviceId
     * never returns empty, so after one call sDeviceId is set and later calls return it at once.
     */
    public static String initDeviceId(Context context){
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }

        String tmp = getLocalEthMacAddress();
        Log.i("MacLog", "getLocalEthMacAddress, mac = " + tmp);

        if (!TextUtils.isEmpty(tmp)) {
            sDeviceId = tmp;
            return sDeviceId;
        }

        tmp = Utils.getMstarMac();
        Log.i("MacLog", "getMstarMac, mac = " + tmp);
        if (!TextUtils.isEmpty(tmp)) {
            sDeviceId = tmp;
            return sDeviceId;
        }

        tmp = Utils.getDeviceId(context);
        Log.i("MacLog", "getDeviceId, mac = " + tmp);
        sDeviceId = tmp;

        return sDeviceId;
    }



}
