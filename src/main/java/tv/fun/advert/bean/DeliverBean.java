package tv.fun.advert.bean;

/**
 * The deliver answer: the adverts for this device.
 */
public class DeliverBean {
    private AdItemBean[] ad_list;

    public AdItemBean[] getAd_list() {
        return ad_list;
    }

    public void setAd_list(AdItemBean[] ad_list) {
        this.ad_list = ad_list;
    }
}
