package tv.fun.com.funnet;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import tv.fun.com.funnet.aws.BackUpHostUrl;
import tv.fun.com.funnet.aws.HostHelper;
import tv.fun.com.funnet.imageload.DiskCacheKey;

/**
 * Network helper shared by the app's HTTP code. It keeps the app's identity and cache directory,
 * repeats a request whose direct attempt came back empty through a backup address of its host,
 * and finds files that the image loader keeps on disk.
 */
public class ApiManager {

    private static final String TAG = "ApiManager";
    private static final int TIMEOUT = 30 * 1000;

    private static ApiManager instance;

    private String appName;
    private String version;
    private String deviceId;
    private File cacheDir;

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public void init(String appName, String version, String deviceId) {
        this.appName = appName;
        this.version = version;
        this.deviceId = deviceId;
        Log.d(TAG, "init app:" + appName + " version:" + version + " device:" + deviceId);
    }

    /**
     * Each call replaces the cache directory, so the last caller's directory is the one searched.
     */
    public void init(String appName, String version, String deviceId, File cacheDir, long cacheSize) {
        init(appName, version, deviceId);
        this.cacheDir = cacheDir;
        Log.d(TAG, "init cache:" + cacheDir + " size:" + cacheSize);
    }

    /**
     * Test switches, read from the system properties funnet.test.p2p and funnet.test.backupip.
     */
    public boolean isTestP2P() {
        return Boolean.getBoolean("funnet.test.p2p");
    }

    public boolean isTestBackupIp() {
        return Boolean.getBoolean("funnet.test.backupip");
    }

    /**
     * The file that a disk cache in the cache directory keeps for url (named as the image loader
     * names its cached source data). It may not exist; callers check.
     */
    public File getFileFromDisk(String url) {
        if (cacheDir == null || TextUtils.isEmpty(url)) {
            return null;
        }
        String key = new SafeKeyGenerator().getSafeKey(new DiskCacheKey(new GlideUrl(url), EmptySignature.obtain()));
        return new File(cacheDir, key + ".0");
    }

    /**
     * Sends the request again to a backup address of the url's host: a GET when params is null,
     * else a POST with params as the body. Returns the body, or null when there is no backup
     * address or the request fails.
     */
    public String requestJson(String url, String params) {
        List<String> addrs = null;
        try {
            addrs = BackUpHostUrl.getBackUpIp(BackUpHostUrl.getBackupIpArray(BackUpHostUrl.TYPE_FUN), url, BackUpHostUrl.TYPE_FUN);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (addrs == null) {
            Log.w(TAG, "no backup ip for " + url);
            return null;
        }
        HttpURLConnection conn = null;
        BufferedReader in = null;
        try {
            conn = (HttpURLConnection) new URL(addrs.get(0)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Host", new URL(url).getHost());
            conn.setRequestProperty("TV_BACKUP", "FUN_TV");
            conn.setRequestProperty("accept", "*/*");
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", params.startsWith("{")
                        ? "application/json" : "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes("utf-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                Log.w(TAG, "backup request " + addrs.get(0) + " code:" + code);
                HostHelper.getInstance().setBackUpHost(null, BackUpHostUrl.TYPE_FUN);
                return null;
            }
            in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            HostHelper.getInstance().setBackUpHost(addrs.get(1), BackUpHostUrl.TYPE_FUN);
            return sb.toString();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            HostHelper.getInstance().setBackUpHost(null, BackUpHostUrl.TYPE_FUN);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
