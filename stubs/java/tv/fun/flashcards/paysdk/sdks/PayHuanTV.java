// Stand-in for the HuanTV TV billing SDK wrapper (the brand's pay service can't be had): it
// registers channel 2104, and its pay instance answers unpaid (BrandPayInstance).
package tv.fun.flashcards.paysdk.sdks;

import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.IPayInstance;

public class PayHuanTV {

    public static final String CHANNEL = "2104";

    public static void register(Map<String, Class> createrMap) {
        createrMap.put(CHANNEL, PayHuanTV.class);
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static IPayInstance getInstance(BasePayBean payBean) {
        return new BrandPayInstance("HuanTV", payBean);
    }
}
