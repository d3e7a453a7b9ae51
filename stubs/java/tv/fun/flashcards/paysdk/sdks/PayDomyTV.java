// Stand-in for the DomyTV TV billing SDK wrapper (the brand's pay service can't be had): it
// registers channel 2109, and its pay instance answers unpaid (BrandPayInstance).
package tv.fun.flashcards.paysdk.sdks;

import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.IPayInstance;

public class PayDomyTV {

    public static final String CHANNEL = "2109";

    public static void register(Map<String, Class> createrMap) {
        createrMap.put(CHANNEL, PayDomyTV.class);
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static IPayInstance getInstance(BasePayBean payBean) {
        return new BrandPayInstance("DomyTV", payBean);
    }
}
