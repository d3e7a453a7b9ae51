// Stand-in for the Dangbei TV billing SDK wrapper (the brand's pay service can't be had): it
// registers channel 2101, and its pay instance answers unpaid (BrandPayInstance).
package tv.fun.flashcards.paysdk.sdks;

import java.util.Map;

import tv.fun.flashcards.paysdk.bean.BasePayBean;
import tv.fun.flashcards.paysdk.bean.PayBeanDangbei;
import tv.fun.flashcards.paysdk.bean.IPayInstance;

public class PayDangbei {

    public static final String CHANNEL = "2101";

    public static void register(Map<String, Class> createrMap) {
        createrMap.put(CHANNEL, PayDangbei.class);
    }

    public static void init() {
    }

    public static void destroy() {
    }

    public static IPayInstance getInstance(BasePayBean payBean) {
        return new BrandPayInstance("Dangbei", new PayBeanDangbei(payBean));
    }
}
