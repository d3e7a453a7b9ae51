// Stand-in for the LeTv TV billing SDK wrapper (the brand's pay service can't be had): it
// registers channel 2108, and its pay instance answers unpaid (BrandPayInstance).
package tv.fun.flashcards.paysdk.sdks;

import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.PayBeanLeTv;
import tv.fun.flashcards.paysdk.bean.IPayInstance;

public class PayLetv {

    public static final String CHANNEL = "2108";

    public static void register(Map<String, Class> createrMap) {
        createrMap.put(CHANNEL, PayLetv.class);
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static IPayInstance getInstance(BasePayBean payBean) {
        return new BrandPayInstance("LeTv", new PayBeanLeTv(payBean));
    }
}
