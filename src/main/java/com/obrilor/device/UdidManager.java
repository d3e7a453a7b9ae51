/*
 * Produces a device udid once per instance and keeps it in two stores: the app's SharedPreferences
 * and a .fudid properties file in each storage directory, so either store can restore the other.
 * init must run before getUdid returns anything but an empty string. It loads a stored value and
 * reconciles the two stores, or otherwise generates a udid from the Config and writes it to both.
 * Every failure is swallowed and leaves udid null.
 */
package com.obrilor.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.RequiresPermission;

import com.obrilor.device.info.DeviceIds;
import com.obrilor.util.UdidGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Udid Manager
 *
 */
public class UdidManager {
    /**
     * Shared instance created on the first getInstance call; the public constructor still allows
     * other instances, each with its own cache.
     */
    private static UdidManager instance;
    private String udid = null;    // cached instance, firstly fetch from properties
    private SharedPreferences prefs = null; //shared preferences accociated with this package, aux cache
    private final String fileName = ".fudid";   // persistent udid file
    private final String prefKey = "fudid"; // persistent udid key in SharedPrefences
    /**
     * Filled in by init; while it is null, readFile and saveFile skip all file access.
     */
    private List<DeviceIds.StorageDirs.StorageDir> storageDirs = null; //缓存默认存储目录

    // 属性配置文件
    public static class Config {
        /**
         * Inputs for generating a new udid; they are read only when neither store holds a value.
         */
        private DeviceType deviceType;
        private int appId = 0;
        private String mac = null;
        private String serial = null;
        private String androidId = null;

        public Config(DeviceType type, int appId, String mac, String serial,
                      String androidId) {
            this.deviceType = type;
            this.appId = appId;
            this.mac = mac;
            this.serial = serial;
            this.androidId = androidId;
        }

        public DeviceType getDeviceType() {
            return deviceType;
        }

        public int getAppId() {
            return appId;
        }

        public String getMac() {
            return mac;
        }

        public String getSerial() {
            return serial;
        }

        public String getAndroidId() {
            return androidId;
        }
    }

    public UdidManager() {

    }

    /**
     * 获取UdidManager实例
     */
    public static UdidManager getInstance() {
        if (instance == null) {
            instance = new UdidManager();
        }

        return instance;
    }

    /**
     * 初始化UdidManager
     */
    @SuppressLint("InlinedApi")
    public void init(Context ctx, UdidManager.Config cfg) {
        // Once a udid is cached, later calls do nothing, so a different Config has no effect after
        // the first success.
        if (udid != null) {
            return;
        }

        try {
            // A failure here leaves prefs null; readPrefs and savePrefs tolerate that, so the udid
            // can still come from or go to files.
            prefs = ctx.getSharedPreferences(prefKey, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } catch (Exception e) {

        }

        try {
            // Directories must be set before loadStored, since both readFile and saveFile iterate
            // them.
            storageDirs = DeviceIds.StorageDirs
                    .getDirs(ctx, 131072L);

            udid = loadStored();
            if (udid != null) {
                return;
            }

            // Generation runs only when neither store holds a value; any exception from here on,
            // including one from a null Config, leaves udid null so a later init tries again.
            udid = generate(cfg.getDeviceType().getTypeCode(), cfg.getAppId(),
                    cfg.getMac(), cfg.getSerial(), cfg.getAndroidId());
            save(udid);
        } catch (Exception e) {

        }
    }

    /**
     * 获取设备Udid
     */
    public String getUdid() {
        if (udid != null) {
            return udid;
        }

        // An empty string rather than null signals that init has not produced a udid.
        return "";
    }

    private String generate(short deviceType, int appId, String mac,
                            String serial, String androidId) {
        return UdidGenerator.generate(deviceType, appId, mac, serial, androidId);
    }

    /**
     * 加载曾持久保存的udid
     */
    private String loadStored() {
        String udidFile = null;
        String udidPrefs = null;
        String udid = null;
        try {
            udidPrefs = readPrefs();
            udidFile = readFile();
            // If only prefs holds a value, it is copied to the files, and if only the file holds
            // one, it is copied to prefs. On disagreement the file wins and overwrites prefs, and
            // equal values are returned without writing.
            if (udidPrefs != null) {
                if (udidFile == null) {
                    saveFile(udidPrefs);
                    udid = udidPrefs;
                } else if (udidPrefs.equals(udidFile)) {
                    udid = udidPrefs;
                } else {
                    savePrefs(udidFile);
                    udid = udidFile;
                }
            } else if (udidFile != null) {
                savePrefs(udidFile);
                udid = udidFile;
            }
        } catch (Exception e) {

        }

        return udid;
    }

    private String readPrefs() {
        String udidPrefs = null;
        try {
            udidPrefs = (String) prefs.getString(prefKey, null);
        } catch (Exception e) {

        }

        return udidPrefs;
    }

    private String readFile() {
        if (storageDirs == null) {
            return null;
        }

        // Returns the property from the first directory that has the file, even when that property
        // is absent and null is returned; a read error moves on to the next directory.
        for (DeviceIds.StorageDirs.StorageDir dir : storageDirs) {
            File file = new File(dir.getPath() + "/" + fileName);
            if (!file.exists()) {
                continue;
            }

            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                Properties prop = new Properties();
                prop.load(in);
                return prop.getProperty(prefKey, null);
            } catch (Exception e) {

            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        return null;
    }

    /**
     * Writes prefs first, then files; each store can fail on its own, leaving the value in one
     * store only, which loadStored copies across on the next init.
     */
    @RequiresPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    private void save(String v) {
        savePrefs(v);
        saveFile(v);
    }

    private void savePrefs(String v) {
        if (prefs == null) {
            return;
        }

        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefKey, v);
            editor.commit();
        } catch (Exception e) {

        }
    }

    private void saveFile(String v) {
        if (storageDirs == null) {
            return;
        }

        // Writes the same properties file into every directory; a directory that cannot be written
        // is skipped without stopping the rest.
        for (DeviceIds.StorageDirs.StorageDir dir : storageDirs) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dir.getPath() + "/" + fileName);
                Properties prop = new Properties();
                prop.setProperty(prefKey, v);
                prop.store(out, "obrilor persistent udid");
                out.close();
            } catch (Exception e) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e1) {

                    }
                }
            }
        }
    }
}
