/*
 * Result of unlocking a package, carrying the totalStar value returned by the server as a string.
 */
package tv.fun.flashcards.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class UnlockPackageBean {
    String totalStar;

    public String getTotalStar() {
        return totalStar;
    }

    public void setTotalStar(String totalStar) {
        this.totalStar = totalStar;
    }
    /**
     * Rebinds the JSON through its text form. totalStar is filled through setTotalStar and stays
     * null when the key is absent.
     */
    public static UnlockPackageBean parseData(JSONObject obj) {
        UnlockPackageBean unlockPackageBean = JSON.parseObject(obj.toJSONString(), UnlockPackageBean.class);
        return unlockPackageBean;
    }
}
