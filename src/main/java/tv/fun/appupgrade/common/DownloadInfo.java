package tv.fun.appupgrade.common;

/**
 * The saved state of the upgrade package download (see UpgradePrefs).
 */
public class DownloadInfo {
    public String url;
    public int vercode;
    public long totalsize;
    public long currpos;
    public String md5;
    public int state;
    public String filepath;
    public long modifytime;
    public String vername;
    public boolean force;
}
