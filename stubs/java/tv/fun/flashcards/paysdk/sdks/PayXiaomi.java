// Stand-in for the Xiaomi TV billing SDK wrapper (the brand's pay service can't be had): it
// registers channel 2102, and its pay instance answers unpaid (BrandPayInstance).
package tv.fun.flashcards.paysdk.sdks;

import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.PayBeanXiaomi;
import tv.fun.flashcards.paysdk.bean.IPayInstance;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;

public class PayXiaomi {

    public static final String CHANNEL = "2102";

    public static void register(Map<String, Class> createrMap) {
        createrMap.put(CHANNEL, PayXiaomi.class);
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static IPayInstance getInstance(BasePayBean payBean) {
        return new BrandPayInstance("Xiaomi", new PayBeanXiaomi(payBean));
    }

    public static boolean isMe() {
        return CHANNEL.equals(DeviceUtil.getAppChannel());
    }
}
