package tv.fun.advert.util;

import java.net.URLEncoder;

import tv.fun.advert.bean.AdvertRequest;

/**
 * The query strings of the advert config and deliver requests.
 */
public class UrlParamsBuilder {

    public static String buildConfigParams(AdvertRequest req) {
        return "id=" + encode(req.configId)
                + "&app=" + encode(req.appId)
                + "&ver=" + encode(req.appVersion)
                + "&chan=" + encode(req.channel);
    }

    public static String buildDeliverParams(AdvertRequest req) {
        return "app=" + encode(req.appId)
                + "&mac=" + encode(req.mac)
                + "&wmac=" + encode(req.wifiMac)
                + "&wifi=" + (req.wifiConnected ? 1 : 0)
                + "&res=" + encode(req.resolution)
                + "&ver=" + encode(req.appVersion)
                + "&chan=" + encode(req.channel);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
