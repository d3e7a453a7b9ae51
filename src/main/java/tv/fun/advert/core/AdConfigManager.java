/*
 * Loads an ad configuration, follows the delivery address stored in it, saves the first delivered
 * ad, and later reports that ad's monitor URLs. The configuration is kept in memory after the
 * first fetch and is also saved under "advert_config". requestDeliverUrl gets the delivery address
 * under the caller's key, appends the request parameters and fetches a JSON array. It then writes
 * the first ad's JSON, dates, image URL and time into VideoDataSource. The two report methods only
 * re-read that saved JSON, so they send nothing until a delivery has stored an ad.
 */
package tv.fun.advert.core;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import tv.fun.advert.bean.AdItemBean;
import tv.fun.advert.bean.DeliverBean;
import tv.fun.advert.bean.MonitorViewBean;
import tv.fun.flashcards.util.HttpUtil;
import tv.fun.advert.log.AdvertLogger;
import tv.fun.advert.bean.AdvertRequest;
import tv.fun.advert.util.UrlParamsBuilder;
import tv.fun.advert.util.VideoDataSource;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AdConfigManager {

    /**
     * Last configuration response, set only by requestConfig. While it is non-empty,
     * requestDeliverUrl reuses it instead of fetching again; a null or empty fetch leaves it
     * empty, so the next call fetches again.
     */
    private String configJson = null;
    private static AdConfigManager instance = null;

    /**
     * The single instance is created on the first call and shared by every later caller.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }

        return instance;
    }

    // ------------------------------------------------------------------------------------
    // 请求投放地址
    // ----------------------------------------------------------------------------------

    public String requestDeliverUrl(final Context context, final String key, final AdvertRequest adRequest) {

        // 1.请求配置
        String config = getConfigJson();
        if (TextUtils.isEmpty(config)) {
            config = requestConfig(context, adRequest);
        }

        // Only a null configuration stops here; any other text goes on to be parsed.
        if (config == null) {
            return null;
        }
        // 2.从配置获取投放地址,拼请求串然后再请求结果
        JSONObject obj = null;
        String deliver = null;
        try {
            // The configuration must be a JSON object whose field named by key holds the base
            // delivery URL. A parse exception is printed and leaves deliver null, which ends the
            // call below.
            obj = JSON.parseObject(config);
            if (obj != null) {
                deliver = obj.getString(key);
            }
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (deliver == null) {
            AdvertLogger.error("config fromJson error!");
            return null;
        }

        deliver = deliver + "&" + UrlParamsBuilder.buildDeliverParams(adRequest);

        AdvertLogger.debug("deliverUrl: " + deliver);

        final String adJson = HttpUtil.sendGet(deliver);

        if (adJson == null) {
            return null;

        }
        // 3.保存投放广告信息
        JSONArray array = null;

        try {
            // The response is read as a JSON array, and only its first element is parsed as a
            // DeliverBean.
            array = JSON.parseArray(adJson);
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (array == null || array.size() == 0) {

            return null;
        }
        DeliverBean bean = null;
        try {
            bean = JSON.parseObject(array.getString(0).toString(),
                    DeliverBean.class);
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // A missing ad list returns without writing anything, so the previously saved ad stays in
        // place.
        if (bean == null || bean.getAd_list() == null) { // 没有广告
            return null;

        }

        if (bean.getAd_list().length == 0) { // 没有广告
            // An empty ad list clears the saved ad instead. Its dates become 0, so the date window
            // in AdvertFacade.getAdImageUrl rejects any positive current time.
            saveAdvert(context, null, 0, 0, null, 0);
            return null;
        }
        // Only the first ad item is used. Its full JSON is saved so that the report methods can
        // read its monitor lists later.
        final AdItemBean adItem = bean.getAd_list()[0];
        if (adItem == null) {
            return null;
        }
        final String imgUrl = adItem.getMaterial();
        saveAdvert(context, JSON.toJSONString(adItem), adItem.getStartDate(),
                adItem.getEndDate(), imgUrl, adItem.getTime());

        AdvertLogger.debug("imgUrl: " + imgUrl);

        return imgUrl;
    }

    /**
     * 保存广告信息
     */
    private void saveAdvert(final Context context, final String json,
            final long startDate, final long endDate, final String imgUrl, final int time) {

        // The five keys are written one after another and are read by AdvertFacade and by the
        // report methods here.
        VideoDataSource.getInstance(context).put("advert_json",
                json);
        VideoDataSource.getInstance(context).put("start_date",
                startDate);
        VideoDataSource.getInstance(context).put("end_date", endDate);
        VideoDataSource.getInstance(context).put("advert_img_url",
                imgUrl);
        VideoDataSource.getInstance(context).put("ad_time", time);
    }

    // ------------------------------------------------------------------------------------
    // 请求配置
    // ----------------------------------------------------------------------------------

    public String requestConfig(final Context context,
            final AdvertRequest adRequest) {
        // On a non-empty response the configuration is both cached in the field and saved under
        // "advert_config", where MonitorReporter looks up its own config URL.
        final String url = "http://conf.advert.example/interface/config?"
                + UrlParamsBuilder.buildConfigParams(adRequest);

        AdvertLogger.debug("requestConfig url: " + url);

        configJson = HttpUtil.sendGet(url);
        if (!TextUtils.isEmpty(configJson)) {
            VideoDataSource.getInstance(context).put("advert_config",
                    configJson);
        }
        return configJson;
    }

    /**
     * Returns only the in-memory copy, which stays null until requestConfig has run in this
     * process, even when a saved copy exists.
     */
    public String getConfigJson() {
        return configJson;
    }

    // ------------------------------------------------------------------------------------
    // 上报监测
    // ----------------------------------------------------------------------------------

    /**
     * 上报曝光监测
     */
    public void reportViewMonitors(final Context context) {
        // The ad saved by the last delivery is the only source. An empty delivery saved null JSON,
        // so nothing is reported in that case.
        final String adJson = VideoDataSource.getInstance(context).getString(
                "advert_json");

        if (TextUtils.isEmpty(adJson)) {
            return;
        }

        AdItemBean item = null;

        try {
            item = JSON.parseObject(adJson, AdItemBean.class);
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);

        }

        if (item == null) {
            return;
        }

        if (item.getMonitor().getView() != null
                && item.getMonitor().getView().length > 0) {
            for (int i = 0; i < item.getMonitor().getView().length; i++) {
                final MonitorViewBean monitorViewBean = item.getMonitor()
                        .getView()[i];
                final int point = monitorViewBean.getPoint();
                // Only view entries whose point is 0 are reported; all other entries are skipped.
                if (point == 0) {

                    final String provider = monitorViewBean.getProvider();
                    final String monitorUrl = monitorViewBean.getUrl();
                    // An entry needs both a provider and a URL, because MonitorReporter picks how
                    // to send by the provider.
                    if (!TextUtils.isEmpty(provider)
                            && !TextUtils.isEmpty(monitorUrl)) {
                        AdvertLogger.debug("provider = " + provider + ": url = "
                                + monitorUrl);
                        MonitorReporter.getInstance(context).sendMonitor(
                                monitorUrl, provider);
                    }

                }
            }

        }
    }

    /**
     * 上报点击监测
     */
    public void reportClickMonitors(final Context context) {
        // Follows the view report, except that every click entry is reported regardless of its
        // point.
        final String adJson = VideoDataSource.getInstance(context).getString(
                "advert_json");

        if (TextUtils.isEmpty(adJson)) {

            return;
        }
        AdItemBean item = null;

        try {
            item = JSON.parseObject(adJson, AdItemBean.class);
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);

        }

        if (item == null) {
            return;
        }

        if (item.getMonitor().getClick() != null
                && item.getMonitor().getClick().length > 0) {
            for (int i = 0; i < item.getMonitor().getClick().length; i++) {

                final String provider = item.getMonitor().getClick()[i]
                        .getProvider();

                final String monitorUrl = item.getMonitor().getClick()[i]
                        .getUrl();
                if (!TextUtils.isEmpty(provider)
                        && !TextUtils.isEmpty(monitorUrl)) {
                    AdvertLogger.debug("provider = " + provider + ": url = "
                            + monitorUrl);
                    MonitorReporter.getInstance(context).sendMonitor(
                            monitorUrl, provider);
                }

            }

        }
    }

}
