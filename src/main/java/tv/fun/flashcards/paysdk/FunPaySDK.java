/*
 * Singleton entry point of the pay SDK. init stores the Application here and in the FunApplication
 * statics. It then sets up ApiManager with the package name, version name, MAC address and a 1 MB
 * disk cache under the cache directory. Last, it has PayInstanceFactory run the static init of the
 * pay class mapped to the current app channel. The resume and pause hooks reach a statistics
 * module only when PayXiaomi.isMe() is true. Token, account id and platform type are plain holders
 * that callers set, and getContext returns null until init has run.
 */
package tv.fun.flashcards.paysdk;

import android.app.Application;
import android.content.Context;

import tv.fun.com.funnet.ApiManager;
import tv.fun.flashcards.paysdk.factory.PayInstanceFactory;
import tv.fun.flashcards.paysdk.sdks.MiStatistic;
import tv.fun.flashcards.paysdk.sdks.PayXiaomi;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;
import tv.fun.flashcards.paysdk.utils.Utils;

public class FunPaySDK {

    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes, passed to ApiManager as the disk cache size.
     */
    public static final int DISK_CACHE_SIZE = 1 * 1024 * 1024; // 1MB

    private final String PLAT_TYPE_FUNTV = "funtv";
    private final String PLAT_TYPE_SDK = "sdk";

    private static FunPaySDK instance;

    private Context context;

    private String token;
    private String accountid;
    /**
     * Starts as "funtv". setPlatType accepts any string, including the unused "sdk" value declared
     * above.
     */
    private String platType = PLAT_TYPE_FUNTV;

    /**
     * Lazy creation that checks again inside the class lock, so two threads arriving together
     * still build a single object.
     */
    public static FunPaySDK getInstance() {
        if (instance == null) {
            synchronized (FunPaySDK.class) {
                if (instance == null) {
                    instance = new FunPaySDK();
                }
            }
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
        FunApplication.setInstance(app);
        FunApplication.setContext(app);
        ApiManager.getInstance().init(app.getPackageName(), DeviceUtil.getAppVersionName(app),
                Utils.getLocalEthMacAddress(), app.getCacheDir(), DISK_CACHE_SIZE);
        PayInstanceFactory.getInstance().sdkInit();

        // The statistics init runs after the channel pay class init, and only on the channel that
        // isMe matches.
        if (PayXiaomi.isMe()) {
            MiStatistic.init();
        }
    }

    public void onResume(Context context) {
        if (PayXiaomi.isMe()) {
            MiStatistic.onResume(context);
        }
    }

    public void onPause() {
        if (PayXiaomi.isMe()) {
            MiStatistic.onPause();
        }
    }

    public void sdkDestroy() {
        PayInstanceFactory.getInstance().sdkDestroy();
    }

    public String getAccountId() {
        return accountid;
    }

    public void setAccountId(String accountid) {
        this.accountid = accountid;
    }

    public Context getContext() {
        return context;
    }

    public String getPlatType() {
        return platType;
    }

    public void setPlatType(String type) {
        platType = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isUsingObrilorPay() {
        return PayInstanceFactory.getInstance().isUsingObrilorPay();
    }

    /**
     * 是否是传入的channel
     * @param channel
     */
    public boolean isChannel(String channel) {
        // Null returns false at once. Otherwise the single value goes through the array overload
        // as a one-element array.
        if (null == channel) {
            return false;
        }
        return isChannel(new String[] { channel });
    }

    /**
     * 是否是传入的N个channel之一
     * @param src
     */
    public boolean isChannel(String src[]) {
        // Compares the device app channel case-insensitively with each entry and stops at the
        // first match. For example, channel "Abc" matches {"x", "abc"} at the second entry. A null
        // or empty array gives false.
        if (src == null || src.length == 0) {
            return false;
        }
        String channel = DeviceUtil.getAppChannel();
        for (int i = 0; i < src.length; i++) {
            if (channel.equalsIgnoreCase(src[i])) {
                return true;
            }
        }
        return false;
    }
}
