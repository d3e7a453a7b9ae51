/*
 * Holds one address record and builds it from a JSON object, returning null when the object itself
 * is null.
 */
package tv.fun.flashcards.bean;

import com.alibaba.fastjson.JSONObject;

public class AddressBean {
    public String account_id;
    public String address;
    public String areaCode;
    public String city;
    public String consignee;
    public String county;
    public int id;
    public int isDefault;
    public String mac;
    public String phone;
    public String province;
    public String zipCode;
    public long updateTime;

    /**
     * String fields come from getString and are null for absent keys. id, isDefault and updateTime
     * use getIntValue and getLongValue, which fall back to 0, so a missing id cannot be told apart
     * from id 0.
     */
    public static AddressBean parseAddressBean(JSONObject json) {
        if (json != null) {
            AddressBean bean = new AddressBean();
            bean.account_id = json.getString("account_id");
            bean.address = json.getString("address");
            bean.areaCode = json.getString("areaCode");
            bean.city = json.getString("city");
            bean.consignee = json.getString("consignee");
            bean.county = json.getString("county");
            bean.id = json.getIntValue("id");
            bean.isDefault = json.getIntValue("isDefault");
            bean.mac = json.getString("mac");
            bean.phone = json.getString("phone");
            bean.province = json.getString("province");
            bean.zipCode = json.getString("zipCode");
            bean.updateTime = json.getLongValue("updateTime");
            return bean;
        }
        return null;
    }

}
