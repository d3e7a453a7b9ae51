package tv.fun.appupgrade.common;

/**
 * The JSON body of the upgrade check.
 */
public class RequestParams {
    public String appName;
    public int upgradeType;
    public String channel;
    public int versionCode;
    public String versionName;
}
