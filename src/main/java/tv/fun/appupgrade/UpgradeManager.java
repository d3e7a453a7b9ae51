/*
 * Facade over the upgrade core. init builds the shared pieces from an UpgradeConfig and makes an
 * UpgradeProcessor the core's host. Checks then run either silently through the processor
 * (checkVersion) or through the core (check, upgrade), and both paths save in UpgradePrefs whether
 * a newer version exists, which hasNewVersion reads. The checking and afterCheck fields keep the
 * two paths apart: an upgrade asked for during a silent check is stored and replayed when that
 * check finishes.
 */
package tv.fun.appupgrade;

import android.content.Context;
import android.util.Log;

import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.IUpgradeCallback;
import tv.fun.appupgrade.common.UpgradeApi;
import tv.fun.appupgrade.config.UpgradeConfig;
import tv.fun.appupgrade.core.ApiClient;
import tv.fun.appupgrade.core.DownloadListener;
import tv.fun.appupgrade.core.UpgradePrefs;
import tv.fun.appupgrade.core.UpgradeListener;
import tv.fun.appupgrade.core.UpgradeProcessor;
import tv.fun.appupgrade.util.AppUtils;

/**
 * The app's entry to the upgrade component: wires tv.fun.appupgrade.core at init and
 * hands the checks on to it.
 */
public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    private static UpgradeManager instance;
    private UpgradeConfig config;
    private UpgradeProcessor processor;
    private IUpgradeCallback callback;
    // A checkVersion request is on its way; an upgrade asked for meanwhile runs after it.
    private boolean checking;
    /**
     * Holds at most one deferred upgrade; a second upgrade call during the same check replaces the
     * first.
     */
    private Runnable afterCheck;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    public static class UpgradeConfigBuilder {
        private Context context;
        private String appName;
        private int upgradeType;
        private String channel;
        private String upgradeUrl;

        public UpgradeConfigBuilder(Context context) {
            this.context = context;
        }

        public UpgradeConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public UpgradeConfigBuilder setUpgradeType(int upgradeType) {
            this.upgradeType = upgradeType;
            return this;
        }

        public UpgradeConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public UpgradeConfigBuilder setUpgradeUrl(String upgradeUrl) {
            this.upgradeUrl = upgradeUrl;
            return this;
        }

        public UpgradeConfig build() {
            return new UpgradeConfig(context, appName, upgradeType, channel, upgradeUrl);
        }
    }

    /**
     * Must run before check, checkVersion, clearCache and upgrade, which use config and processor
     * without checking them for null. Prefs and ApiClient are set up first, because the processor
     * takes an UpgradeApi service created by ApiClient, and the core is pointed at the processor
     * last.
     */
    public void init(UpgradeConfig upgradeConfig) {
        config = upgradeConfig;
        UpgradePrefs.getInstance().init(config.getContext());
        ApiClient.getInstance().init(config);
        processor = new UpgradeProcessor();
        processor.init(config, ApiClient.getInstance().createService(UpgradeApi.class));
        tv.fun.appupgrade.core.UpgradeManager.getInstance().setHost(processor);
    }

    /**
     * Once the marked version is installed, its package is no longer kept.
     */
    public void start() {
        // Example: a mark of 12 with an installed versionCode of 12 or more deletes the package
        // and clears both the mark and the flag, while a mark of 0 does nothing. processor is
        // tested before config, so without init the condition stops before reaching config.
        int mark = UpgradePrefs.getInstance().getMarkInstallVersion();
        Log.d(TAG, "start mark install version:" + mark);
        if (mark > 0 && processor != null && AppUtils.getVersionCode(config.getContext()) >= mark) {
            processor.clearDownload();
            UpgradePrefs.getInstance().clearMarkInstallVersion();
            UpgradePrefs.getInstance().setNewVersion(false);
        }
    }

    /**
     * The check at start: the upgrade screen opens only when a new version is found.
     */
    public void check(IUpgradeCallback upgradeCallback) {
        // Stores the callback that reportClick forwards to, then runs upgrade with infront false
        // and no listeners.
        callback = upgradeCallback;
        upgrade(false, null, null);
    }

    /**
     * Ends a check still running (the app's time limit).
     */
    public void finishUpgrade(boolean infront, UpgradeListener upgradeListener, DownloadListener downloadListener) {
        Log.d(TAG, "finishUpgrade infront:" + infront);
        tv.fun.appupgrade.core.UpgradeManager.getInstance().cancelDownload();
    }

    /**
     * Removes the downloaded upgrade files.
     */
    public void clearCache() {
        processor.clearDownload();
    }

    /**
     * Checks without showing anything; hasNewVersion tells the result.
     */
    public void checkVersion() {
        // Returns at once while the processor already has a request in flight; in that case
        // checking stays unset and no listener is added.
        if (processor.isRequesting()) {
            return;
        }
        // Set before the request starts, so an upgrade asked for meanwhile is deferred into
        // afterCheck instead of going to the core.
        checking = true;
        processor.checkUpgrade(config.getUpgradeUrl(), config.getRequestParams(), new UpgradeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(int state, String msg, BaseUpgradeInfo upgradeInfo) {
                checking = false;
                // Only state 2 is saved here; the flag becomes true only when the answer has an
                // upgrade with a versionCode above the installed one.
                if (state == 2) {
                    saveNewVersion(upgradeInfo);
                }
                if (afterCheck != null) {
                    // Taken and cleared before it runs, so a deferred upgrade runs only once and a
                    // later check finishes with nothing pending.
                    Runnable next = afterCheck;
                    afterCheck = null;
                    next.run();
                }
            }
        });
    }

    public boolean hasNewVersion() {
        return UpgradePrefs.getInstance().hasNewVersion();
    }

    /**
     * Wraps the caller's listener so that states 2 and 5 update the saved flag before the caller
     * is told; either listener may be null.
     */
    public void upgrade(final boolean infront, final UpgradeListener upgradeListener, final DownloadListener downloadListener) {
        // The core answers only its own requests: one asked while checkVersion's runs would wait for ever.
        if (checking) {
            afterCheck = new Runnable() {
                @Override
                public void run() {
                    upgrade(infront, upgradeListener, downloadListener);
                }
            };
            return;
        }
        tv.fun.appupgrade.core.UpgradeManager.getInstance().requestUpgrade(infront, new UpgradeListener() {
            @Override
            public void onStart() {
                if (upgradeListener != null) {
                    upgradeListener.onStart();
                }
            }

            @Override
            public void onFinish(int state, String msg, BaseUpgradeInfo upgradeInfo) {
                // Unlike checkVersion, state 5 also refreshes the flag here; any other state
                // leaves the saved value as it was.
                if (state == 2 || state == 5) {
                    saveNewVersion(upgradeInfo);
                }
                if (upgradeListener != null) {
                    upgradeListener.onFinish(state, msg, upgradeInfo);
                }
            }
        }, downloadListener);
    }

    /**
     * Example: with installed versionCode 30, an info whose hasUpgrade is true and whose
     * versionCode is 31 saves true; versionCode 30, a null info or no upgrade saves false,
     * clearing an earlier true.
     */
    private void saveNewVersion(BaseUpgradeInfo upgradeInfo) {
        UpgradePrefs.getInstance().setNewVersion(upgradeInfo != null && upgradeInfo.hasUpgrade()
                && upgradeInfo.versionCode() > AppUtils.getVersionCode(config.getContext()));
    }

    /**
     * Does nothing until check has stored a callback; UpgradeActivity reports positions "22" and
     * "23" through here.
     */
    public void reportClick(String pos) {
        if (callback != null) {
            callback.reportSingleClick(pos);
        }
    }
}
