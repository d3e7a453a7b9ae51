/*
 * Keeps a static table of address lists indexed by the TYPE_ constants, which the setRemote_
 * methods fill one slot at a time and getBackupIpArray reads back. getBackUpIp chooses an address,
 * preferring the one HostHelper remembers for the type and otherwise rotating through the list
 * with a counter shared by every type, then splices that address in place of the url's host. All
 * state is static and shared by every caller, and each slot holds the array reference it was
 * given.
 */
package tv.fun.com.funnet.aws;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Backup addresses per host group, filled from the server's table (OnlineUpdateIpCallback). A
 * backup url is the original url with its host replaced by one of the group's addresses.
 */
public class BackUpHostUrl {

    /**
     * These values double as indexes into sRemoteIps; they run from 1 to 14, so slot 0 is never
     * filled by the setters.
     */
    public static final int TYPE_JA = 1;
    public static final int TYPE_JO = 2;
    public static final int TYPE_JM = 3;
    public static final int TYPE_JV = 4;
    public static final int TYPE_JL = 5;
    public static final int TYPE_JT = 6;
    public static final int TYPE_JS = 7;
    public static final int TYPE_FUN = 8;
    public static final int TYPE_IMAGE = 9;
    public static final int TYPE_PORXY = 10;
    public static final int TYPE_ORANGE = 11;
    public static final int TYPE_JA_TV = 12;
    public static final int TYPE_CLOUD = 13;
    public static final int TYPE_ACTIVITY = 14;

    /**
     * Counts images that only a fallback could deliver.
     */
    public static AtomicInteger sImageLoaderErrorNum = new AtomicInteger(0);

    /**
     * Sized TYPE_ACTIVITY + 1 so the largest type is a valid index; a slot stays null until its
     * setter runs.
     */
    private static final String[][] sRemoteIps = new String[TYPE_ACTIVITY + 1][];
    /**
     * One counter for all types, so a pick for one type also advances the rotation of the others.
     */
    private static final AtomicInteger sNext = new AtomicInteger(0);

    public static String[] getBackupIpArray(int type) {
        // A type whose setter has not run gives null, which getBackUpIp treats as having no
        // address.
        return sRemoteIps[type];
    }

    /**
     * Returns [backup url, address used], or null when the group has no address. The address that
     * last answered for this type is used again; otherwise the addresses are taken in turn.
     */
    public static List<String> getBackUpIp(String[] ips, String url, int type) {
        if (ips == null || ips.length == 0 || TextUtils.isEmpty(url)) {
            return null;
        }
        // A remembered address wins over rotation until HostHelper clears it.
        String ip = HostHelper.getInstance().getBackUpHost(type);
        if (ip == null) {
            // Masking the sign bit keeps the index non-negative after the counter wraps past
            // Integer.MAX_VALUE; e.g. counter 5 with 3 addresses picks index 2.
            ip = ips[(sNext.getAndIncrement() & Integer.MAX_VALUE) % ips.length];
        }
        String host;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
        int start = url.indexOf(host);
        List<String> addrs = new ArrayList<String>();
        addrs.add(url.substring(0, start) + ip + url.substring(start + host.length()));
        // The second element is the bare address, which a caller can hand to HostHelper after a
        // success so it is reused.
        addrs.add(ip);
        return addrs;
    }

    /**
     * Each setter stores the array itself; passing null empties the slot again.
     */
    public static void setRemote_ja_ips(String[] ips) {
        sRemoteIps[TYPE_JA] = ips;
    }

    public static void setRemote_jo_ips(String[] ips) {
        sRemoteIps[TYPE_JO] = ips;
    }

    public static void setRemote_jm_ips(String[] ips) {
        sRemoteIps[TYPE_JM] = ips;
    }

    public static void setRemote_jv_ips(String[] ips) {
        sRemoteIps[TYPE_JV] = ips;
    }

    public static void setRemote_jl_ips(String[] ips) {
        sRemoteIps[TYPE_JL] = ips;
    }

    public static void setRemote_jt_ips(String[] ips) {
        sRemoteIps[TYPE_JT] = ips;
    }

    public static void setRemote_js_ips(String[] ips) {
        sRemoteIps[TYPE_JS] = ips;
    }

    public static void setRemote_fun_ips(String[] ips) {
        sRemoteIps[TYPE_FUN] = ips;
    }

    public static void setRemote_image_ips(String[] ips) {
        sRemoteIps[TYPE_IMAGE] = ips;
    }

    public static void setRemote_porxy_ips(String[] ips) {
        sRemoteIps[TYPE_PORXY] = ips;
    }

    public static void setRemote_orange_ips(String[] ips) {
        sRemoteIps[TYPE_ORANGE] = ips;
    }

    public static void setRemote_ja_tv_ips(String[] ips) {
        sRemoteIps[TYPE_JA_TV] = ips;
    }

    public static void setRemote_cloud_ips(String[] ips) {
        sRemoteIps[TYPE_CLOUD] = ips;
    }

    public static void setRemote_activity_ips(String[] ips) {
        sRemoteIps[TYPE_ACTIVITY] = ips;
    }
}
