/*
 * Sends ad monitor URLs by one of three routes, chosen by the provider string. Two provider names
 * go through an SDK call that needs a config URL. A third goes through a different SDK call, with
 * a plain HttpURLConnection if that call throws, and every other provider gets an HTTP GET. The
 * config URL is read lazily from the configuration that AdConfigManager saved and is then cached
 * in the single shared instance.
 */
package tv.fun.advert.core;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.b.a.i;

import java.net.HttpURLConnection;
import java.net.URL;

import tv.fun.flashcards.util.HttpUtil;
import tv.fun.advert.log.AdvertLogger;
import tv.fun.advert.util.VideoDataSource;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class MonitorReporter {
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile MonitorReporter instance;
    /**
     * Empty means the config URL is not loaded yet. Every call retries the lookup until a
     * non-empty value is found.
     */
    private String mmaConfig = "";
    private Context context;

    private MonitorReporter(final Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored.
     */
    public static MonitorReporter getInstance(final Context context) {
        if (instance == null) {
            synchronized (MonitorReporter.class) {
                if (instance == null) {
                    instance = new MonitorReporter(context);
                }
            }
        }

        return instance;
    }

    public void sendMonitor(final String monitorUrl, final String provider) {
        // Provider names are compared exactly, so case matters. Callers pass a non-null provider,
        // and unknown names fall through to a plain GET.
        if (provider.equals("admaster") || provider.equals("miaozhen")) {
            AdvertLogger.info("Request by admaster sdk!");
            sendExposeRequest(monitorUrl);
        } else if (provider.equals("yummiaozhen")) { // yummiaozhen
            AdvertLogger.info("Request by yun miaozhen sdk tv 1.1!");
            openUrl(monitorUrl);
        } else {
            HttpUtil.sendGet(monitorUrl);
        }
    }

    /***
     * 上报曝光
     */
    private void sendExposeRequest(final String monitorUrl) {
        AdvertLogger.info("sendExposeMsg");

        String config = getMmaConfig();
        // When no config URL is stored, a fixed default config URL is used.
        if (TextUtils.isEmpty(config)) {
            config = "http://content.advert.example/home/app/sdkconfig.xml";
        }

        if (config != null) {
            AdvertLogger.info("sendExposeMsg1");
            // The application context is passed to the SDK so that it does not hold on to the
            // caller's context.
            final Context ctx = context.getApplicationContext();
            cn.a.a.a.a.a.a.a(ctx).a(ctx, config,
                    monitorUrl);
        }
    }

    private String getMmaConfig() {
        if (!TextUtils.isEmpty(mmaConfig)) {
            return mmaConfig;
        }
        // Reads the configuration saved by AdConfigManager.requestConfig. If it has no
        // "mma_config" field or fails to parse, mmaConfig stays empty or null, and the lookup is
        // retried on the next call.
        final String adConfig = VideoDataSource.getInstance(context).getString("advert_config");
        if (TextUtils.isEmpty(adConfig)) {
            return null;
        }

        try {
            mmaConfig = JSON.parseObject(adConfig).getString("mma_config");
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return mmaConfig;
    }

    /**
     * Reports through the SDK, falling back to a plain connection when the SDK fails.
     */
    private void openUrl(final String url) {
        try {
            i.a(context.getApplicationContext(), url);
        } catch (final Exception e) {
            AdvertLogger.error("unhandled exception happened");
            HttpURLConnection conn = null;
            try {

                // The fallback opens the URL with caching turned off and redirects followed. It
                // disconnects in finally, even after an error.
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn != null) {
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.connect();
                }

            } catch (final Exception ee) {
                AdvertLogger.error(ee.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
