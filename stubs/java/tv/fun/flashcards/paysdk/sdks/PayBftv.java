// Stand-in for the bftv TV billing SDK wrapper (the brand's pay service can't be had): it
// registers channel 2212, and its pay instance answers unpaid (BrandPayInstance).
package tv.fun.flashcards.paysdk.sdks;

import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.PayBeanbftv;
import tv.fun.flashcards.paysdk.bean.IPayInstance;

public class PayBftv {

    public static final String CHANNEL = "2212";

    public static void register(Map<String, Class> createrMap) {
        createrMap.put(CHANNEL, PayBftv.class);
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static IPayInstance getInstance(BasePayBean payBean) {
        return new BrandPayInstance("bftv", new PayBeanbftv(payBean));
    }
}
