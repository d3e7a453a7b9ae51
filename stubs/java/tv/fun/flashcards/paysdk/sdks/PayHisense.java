// Stand-in for the Hisense TV billing SDK wrapper (the brand's pay service can't be had): it
// registers channel 2106, and its pay instance answers unpaid (BrandPayInstance).
package tv.fun.flashcards.paysdk.sdks;

import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.PayBeanHisense;
import tv.fun.flashcards.paysdk.bean.IPayInstance;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;

public class PayHisense {

    public static final String CHANNEL = "2106";

    public static void register(Map<String, Class> createrMap) {
        createrMap.put(CHANNEL, PayHisense.class);
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static IPayInstance getInstance(BasePayBean payBean) {
        return new BrandPayInstance("Hisense", new PayBeanHisense(payBean));
    }

    public static boolean isMe() {
        return CHANNEL.equals(DeviceUtil.getAppChannel());
    }
}
