package tv.fun.advert.bean;

/**
 * One monitor of an advert: the provider that counts it, its url and, for views, the second it fires.
 */
public class MonitorViewBean {
    private int point;
    private String provider;
    private String url;

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
