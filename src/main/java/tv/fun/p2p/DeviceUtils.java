/*
 * Static helpers that read device facts: the app version, a storage directory, the local IPv4
 * address, the MAC address, and available memory. They also parse a resource id segment and
 * produce a SHA-1 hex digest. IPv4 addresses are packed into an int with the first octet in the
 * lowest byte, the same order Wi-Fi reports. intToInetAddress and inet4ToInt convert between that
 * int and an address.
 */
package tv.fun.p2p;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * Device specific information
 */
public final class DeviceUtils {

    /**
     * A null array counts as length 0.
     */
    public static int lengthOf(final int[] obj) {
        return obj != null ? obj.length : 0;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName(final Context context) {
        final String pckageName = context.getPackageName();
        String vername;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(pckageName, 0);
            vername = info.versionName;
        } catch (final Exception e) {
            Log.e(DeviceUtils.class.getName(), "Couldn't get '" + pckageName + "' version name", e);
            return "";
        }
        return vername;
    }

    /**
     * Both paths are computed once, when the class is first loaded.
     */
    private static final String externalStoragePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private static final String appDataDir = externalStoragePath + "/" + "appdata";

    /**
     * Uses the app's external files directory, or the internal files directory when external
     * storage is unavailable. The mkdirs result is ignored, so the returned directory may not
     * exist. A null or empty name returns the root itself.
     */
    public static File getOrCreateDir(final Context context, final String dirToCreate) {
        File rootDataDir = context.getExternalFilesDir(null);
        if (rootDataDir == null) {
            // try to get data directory directly
            rootDataDir = context.getFilesDir();
        }
        if (!TextUtils.isEmpty(dirToCreate)) {
            // trying to create requested sub directory
            final File dir = new File(rootDataDir, dirToCreate);
            dir.mkdirs();
            return dir;
        } else {
            return rootDataDir;
        }
    }

    /**
     * Returns -1 when no network is connected or the network is neither Wi-Fi nor Ethernet. A
     * Wi-Fi address comes from WifiInfo, and an Ethernet address comes from eth0 packed in the
     * same byte order.
     */
    public static int getIpAddress(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            final int type = ni.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                final int ipAddr = wm.getConnectionInfo().getIpAddress();
                return ipAddr;
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                return getEth0Ip();
            }
        }

        return -1;
    }

    /**
     * Returns an empty string when getIpAddress found no address.
     */
    public static String getLocalIp(final Context ctx) {
        final int ip = getIpAddress(ctx);
        if (ip != -1) {
            final InetAddress inet = intToInetAddress(ip);
            return inet.getHostAddress();
        }
        return "";
    }

    /**
     * Tries eth0, then wlan0, and falls back to WifiInfo only when neither interface yields an
     * address.
     */
    public static String getMacAddress(final Context context) {
        String macId;
        macId = getMacByInterface("eth0");
        if (!TextUtils.isEmpty(macId)) {
            return macId;
        }

        macId = getMacByInterface("wlan0");
        if (!TextUtils.isEmpty(macId)) {
            return macId;
        }

        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            return info.getMacAddress();
        }
        return "";
    }

    /**
     * Fills memoryInfo in place. When isLow is set, values below 30 MiB are kept as they are,
     * values from 30 up to 250 MiB become 30 MiB, and larger values are halved. For example, 100
     * MiB becomes 30 MiB and 400 MiB becomes 200 MiB.
     */
    public static long getAvailableMemory(final Context context, final ActivityManager.MemoryInfo memoryInfo,
            final boolean isLow) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        long availMem = memoryInfo.availMem;
        Log.i(DeviceUtils.class.getName(), "getAvailableMemory 1111111, availMem" + availMem);
        if (isLow) {
            if (availMem >= 30 * 1024 * 1024) {
                if (availMem < 250 * 1024 * 1024) {
                    availMem = 30 * 1024 * 1024;
                } else {
                    availMem = availMem / 2;
                }
            }
        }
        Log.i(DeviceUtils.class.getName(), "getAvailableMemory 2222222, availMem" + availMem);
        return availMem;
    }

    /**
     * Returns the text that starts two characters after the first '/' and ends before the first '|',
     * or null if the id has no such part.
     */
    public static String parseSegment(String resourceId) {
        // resourceId must be non-null, because trim is called before the empty check.
        resourceId = resourceId.trim();
        if (!TextUtils.isEmpty(resourceId)) {
            int indexofSlash = resourceId.indexOf("/");
            int indexofBar = resourceId.indexOf("|");
            // For "ab/xyz|q" the slash is at 2 and the bar at 6, giving substring(4, 6) = "yz".
            // When the bar is exactly two past the slash, as in "a/b|", the result is empty. A bar
            // before the slash gives null.
            if (indexofSlash >= 0 && indexofBar > 0 && indexofSlash + 1 < indexofBar) {
                return resourceId.substring(indexofSlash + 2, indexofBar);
            }
        }
        return null;
    }

    private DeviceUtils() {
    }

    public static String sha1(final String pInput) {
        // getBytes uses the platform's default charset. The method returns null if SHA-1 is
        // unavailable.
        final byte[] input = pInput.getBytes();
        String result = null;
        MessageDigest shaMsgDigest;
        try {
            shaMsgDigest = MessageDigest.getInstance("SHA-1");
            shaMsgDigest.update(input);
            result = bytesToHex(shaMsgDigest.digest());
        } catch (final NoSuchAlgorithmException e) {
            // nop
        }
        return result;
    }

    public static String bytesToHex(final byte b[]) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, and one-digit results get a
            // leading zero. For example, 10 becomes "0a" and -1 becomes "ff", so each byte gives
            // two lowercase characters.
            final String tempIntStr = Integer.toHexString(b[i] & 0xFF);
            if (tempIntStr.length() == 1) {
                result = result + "0";
            }
            result += tempIntStr;
        }
        return result;
    }

    private static String getMacByInterface(final String name) {
        try {
            final NetworkInterface iface = NetworkInterface.getByName(name);
            if (iface != null) {
                final byte[] mac = iface.getHardwareAddress();
                if (mac != null) {
                    // Byte arguments print as unsigned hex. An address shorter than six bytes
                    // throws, which is caught here, and the method returns an empty string.
                    return String.format(
                            "%02x:%02x:%02x:%02x:%02x:%02x",
                            mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]
                            );
                }
            }
        } catch (final Exception ignored) {
        }
        return "";
    }

    private static int getEth0Ip() {
        InetAddress inetAddr = null;
        int ipAddr = -1;
        Enumeration<InetAddress> nis;
        try {
            // A missing eth0 makes the next call throw, and the method returns -1.
            final NetworkInterface intf = NetworkInterface
                    .getByName("eth0");
            nis = intf.getInetAddresses();
        } catch (final Exception e) {
            Log.e(DeviceUtils.class.getName(), "Couldn't read ip address", e);
            return ipAddr;
        }
        while (nis.hasMoreElements()) {

            final InetAddress ia = nis.nextElement();

            // Takes the first IPv4 address that is neither the wildcard nor loopback; IPv6
            // addresses are skipped.
            if (ia instanceof Inet4Address && !ia.isAnyLocalAddress() && !ia.isLoopbackAddress()) {

                inetAddr = ia;
                ipAddr = inet4ToInt((Inet4Address) inetAddr);
                break;
            }
        }
        return ipAddr;
    }

    // The int holds the address with its first byte in the lowest bits
    public static InetAddress intToInetAddress(final int hostAddress) {
        // For 0x0100A8C0 the bytes are 0xC0, 0xA8, 0x00 and 0x01, which is 192.168.0.1. Four bytes
        // are always a valid length, so the AssertionError branch is not reached by this array.
        final byte[] addressBytes = {
                (byte) (0xff & hostAddress),
                (byte) (0xff & (hostAddress >> 8)),
                (byte) (0xff & (hostAddress >> 16)),
                (byte) (0xff & (hostAddress >> 24))
        };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (final UnknownHostException e) {
            throw new AssertionError();
        }
    }

    public static int inet4ToInt(final Inet4Address addr) throws IllegalArgumentException {
        final byte[] addrBytes;
        int addr_;

        addrBytes = addr.getAddress();
        addr_ = (addrBytes[3] & 0xff) << 24
                | (addrBytes[2] & 0xff) << 16
                | (addrBytes[1] & 0xff) << 8
                | (addrBytes[0] & 0xff);

        return addr_;
    }
}
