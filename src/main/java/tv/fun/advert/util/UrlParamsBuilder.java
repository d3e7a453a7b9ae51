/*
 * Builds URL-encoded query strings from an AdvertRequest. The config request sends id, app,
 * version and channel; the deliver request also sends the device and network details.
 */
package tv.fun.advert.util;

import static tv.fun.flashcards.util.AppUtils.urlEncode;

import tv.fun.advert.bean.AdvertRequest;

/**
 * The query strings of the advert config and deliver requests.
 */
public class UrlParamsBuilder {

    public static String buildConfigParams(AdvertRequest req) {
        return "id=" + urlEncode(req.configId)
                + "&app=" + urlEncode(req.appId)
                + "&ver=" + urlEncode(req.appVersion)
                + "&chan=" + urlEncode(req.channel);
    }

    public static String buildDeliverParams(AdvertRequest req) {
        // Unlike the other values, wifiConnected is written unencoded as 1 or 0; for example, a
        // connected device yields "&wifi=1".
        return "app=" + urlEncode(req.appId)
                + "&mac=" + urlEncode(req.mac)
                + "&wmac=" + urlEncode(req.wifiMac)
                + "&wifi=" + (req.wifiConnected ? 1 : 0)
                + "&res=" + urlEncode(req.resolution)
                + "&ver=" + urlEncode(req.appVersion)
                + "&chan=" + urlEncode(req.channel);
    }
}
