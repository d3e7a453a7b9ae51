package tv.fun.advert.bean;

/**
 * What the app tells the advert config and deliver requests about itself and the device.
 */
public class AdvertRequest {
    public String appId;
    public String configId;
    public boolean wifiConnected;
    public String resolution;
    public String mac;
    public String wifiMac;
    public String appVersion;
    public String channel;
}
