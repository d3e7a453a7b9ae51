/*
 * Immutable settings holder that keeps the application context. Each call to getRequestParams
 * builds the check body with the installed version read fresh.
 */
package tv.fun.appupgrade.config;

import android.content.Context;

import tv.fun.appupgrade.common.RequestParams;
import tv.fun.appupgrade.util.AppUtils;

/**
 * The settings of the upgrade component, made by UpgradeManager.UpgradeConfigBuilder.
 */
public class UpgradeConfig {

    private Context context;
    private String appName;
    private int upgradeType;
    private String channel;
    private String upgradeUrl;

    public UpgradeConfig(Context context, String appName, int upgradeType, String channel, String upgradeUrl) {
        // Keeps the application context rather than the one passed in, so the config does not hold
        // on to the caller's context; a null context throws here.
        this.context = context.getApplicationContext();
        this.appName = appName;
        this.upgradeType = upgradeType;
        this.channel = channel;
        this.upgradeUrl = upgradeUrl;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The context the upgrade screen is started from (the application's).
     */
    public Context getActivity() {
        return context;
    }

    public String getRootDir() {
        return context.getFilesDir().getAbsolutePath();
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    /**
     * Builds a new object on each call, so the version fields match the installed package at that
     * moment and the caller may change its copy freely.
     */
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.appName = appName;
        params.upgradeType = upgradeType;
        params.channel = channel;
        params.versionCode = AppUtils.getVersionCode(context);
        params.versionName = AppUtils.getVersionName(context);
        return params;
    }
}
