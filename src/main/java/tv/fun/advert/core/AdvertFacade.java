/*
 * Static entry points for callers: they read the ad values saved by AdConfigManager and hand
 * delivery and report calls to its shared instance. An extra scheduler calls the SDK initializer
 * once right away and then every hour on a timer thread.
 */
package tv.fun.advert.core;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import com.obrilor.sdk.startup.SdkInitializer;
import tv.fun.advert.log.AdvertLogger;
import tv.fun.advert.bean.AdvertRequest;
import tv.fun.advert.util.VideoDataSource;

public class AdvertFacade {
    /**
     * 根据当前时间获取广告图片地址
     */
    public static String getAdImageUrl(final Context context,
            final long currentTime) {
        String imgUrl = null;
        final long startDate = VideoDataSource.getInstance(context).getLong(
                "start_date");

        final long endDate = VideoDataSource.getInstance(context).getLong(
                "end_date");

        // The window includes both ends and needs currentTime in the same unit as the saved dates.
        // With start 100 and end 200, a time of 200 returns the URL and 201 returns null.
        if (currentTime >= startDate && currentTime <= endDate) {
            imgUrl = VideoDataSource.getInstance(context).getString(
                    "advert_img_url");
        }
        return imgUrl;
    }

    /**
     * 获取图片广告的滚动展示时间
     */
    public static int getAdTime(final Context context) {
        // Returns the time field of the last saved ad item, which is 0 after an empty delivery.
        return VideoDataSource.getInstance(context).getInt("ad_time");
    }

    /**
     * 请求广告投放地址
     */
    public static String fetchDeliverUrl(final Context context, final String key, final AdvertRequest advertRequest) {
        // Going through the shared instance lets a configuration fetched earlier be reused here.
        final AdConfigManager config = AdConfigManager.getInstance();
        return config.requestDeliverUrl(context, key, advertRequest);
    }

    /**
     * 上报曝光监测
     */
    public static void reportViewMonitors(final Context context) {
        final AdConfigManager config = AdConfigManager.getInstance();
        config.reportViewMonitors(context);
    }

    /**
     * 上报点击监测
     */
    public static void reportClickMonitors(final Context context) {
        final AdConfigManager config = AdConfigManager.getInstance();
        config.reportClickMonitors(context);
    }

    /**
     * 每1小时上报一次
     */
    public static void startPeriodicReport(final Context context) {
        // Each call creates its own Timer and therefore its own thread, so calling twice runs two
        // hourly schedules.
        final Timer timer = new Timer();
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                AdvertLogger.debug("funReport");
                // Runs on the timer thread, not on the caller's thread.
                SdkInitializer.init(context);
            }
        };

        // 立即执行 1小时执行一次
        timer.schedule(task, 0, 60 * 60 * 1000);

    }

}
