// Stand-in for the device-id part of the usage-report SDK (a vendor SDK no registry serves): the
// app's id, the device's MAC and serial, and the storage folders the UDID is kept in.
package com.obrilor.device.info;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceIds {
    public static final class AppId {
        public static String get(Context context) {
            return context.getPackageName();
        }
    }

    public static final class Mac {
        public static String get(Context context) {
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] address = nif.getHardwareAddress();
                    if (address != null && address.length == 6) {
                        StringBuilder hex = new StringBuilder();
                        for (byte b : address) {
                            hex.append(String.format("%02x", b));
                        }
                        return hex.toString();
                    }
                }
            } catch (Exception e) {
                return "";
            }
            return "";
        }
    }

    public static final class Serial {
        public static String get(Context context) {
            return Build.SERIAL;
        }
    }

    public static final class StorageDirs {
        public static final class StorageDir {
            private final String path;

            StorageDir(String path) {
                this.path = path;
            }

            public String getPath() {
                return path;
            }
        }

        /** The app's storage folders with at least minFreeBytes free. */
        public static List<StorageDir> getDirs(Context context, long minFreeBytes) {
            List<StorageDir> dirs = new ArrayList<>();
            for (File dir : new File[] {context.getFilesDir(), context.getExternalFilesDir(null)}) {
                if (dir != null && (dir.exists() || dir.mkdirs()) && dir.getUsableSpace() >= minFreeBytes) {
                    dirs.add(new StorageDir(dir.getAbsolutePath()));
                }
            }
            return dirs;
        }
    }
}
