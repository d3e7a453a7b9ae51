/*
 * Keeps upgrade bookkeeping in one private SharedPreferences file. It stores a record of the
 * current download, an ignored version, a version marked for install and a new-version flag. init
 * must receive a Context before use; only getMarkInstallVersion, setNewVersion and hasNewVersion
 * return defaults when prefs is still null. Every write uses commit, so it finishes before the
 * method returns.
 */
package tv.fun.appupgrade.core;

import android.content.Context;
import android.content.SharedPreferences;

import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;

public class UpgradePrefs {

    private SharedPreferences prefs;
    private static UpgradePrefs instance;

    private UpgradePrefs() { }

    public static UpgradePrefs getInstance() {
        if(instance == null) {
            synchronized (UpgradePrefs.class) {
                if(instance == null) {
                    instance = new UpgradePrefs();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Later calls do nothing, so the first Context's preferences stay in use.
        if(prefs == null) {
            prefs = context.getSharedPreferences("orange_share", Context.MODE_PRIVATE);
        }
    }

    public void saveDownloadInfo(BaseUpgradeInfo upgradeInfo, String filepath) {
        // Starts a new record with position, state and modify time reset to 0, so each saved
        // download begins from zero.
        prefs.edit().putString("download_url", upgradeInfo.downloadUrl())
                .putInt("download_vercode", upgradeInfo.versionCode())
                .putLong("download_totalsize", upgradeInfo.fileSize())
                .putLong("download_currpos", 0)
                .putString("download_md5", upgradeInfo.fileMd5())
                .putInt("download_state", 0)
                .putString("download_filepath", filepath)
                .putLong("download_modifytime", 0)
                .putString("download_vername", upgradeInfo.versionName())
                .putBoolean("download_force", upgradeInfo.isForceUpgrade())
                .commit();
    }

    public void saveDownloadState(int state) {
        prefs.edit().putInt("download_state", state).commit();
    }

    public void saveDownloadCurrentPos(long pos) {
        prefs.edit().putLong("download_currpos", pos).commit();
    }

    public void saveDownloadModifyTime(long modifyTime) {
        prefs.edit().putLong("download_modifytime", modifyTime).commit();
    }

    /**
     * Missing keys give null strings, zero numbers and false, so the method never returns null. A
     * record that was never saved or was cleared reads as url null, vercode 0 and state 0.
     */
    public DownloadInfo getDownloadInfo() {
        DownloadInfo info = new DownloadInfo();
        info.url = prefs.getString("download_url", null);
        info.vercode = prefs.getInt("download_vercode", 0);
        info.totalsize = prefs.getLong("download_totalsize", 0);
        info.currpos = prefs.getLong("download_currpos", 0);
        info.md5 = prefs.getString("download_md5", null);
        info.state = prefs.getInt("download_state", 0);
        info.filepath = prefs.getString("download_filepath", null);
        info.modifytime = prefs.getLong("download_modifytime", 0);
        info.vername = prefs.getString("download_vername", null);
        info.force = prefs.getBoolean("download_force", false);
        return info;
    }

    public void clearDownloadInfo() {
        // The same defaults that getDownloadInfo falls back on are written instead of removing
        // keys, so a cleared record reads the same as one never saved.
        prefs.edit().putString("download_url", null)
                .putInt("download_vercode", 0)
                .putLong("download_totalsize", 0)
                .putLong("download_currpos", 0)
                .putString("download_md5", null)
                .putInt("download_state", 0)
                .putString("download_filepath", null)
                .putLong("download_modifytime", 0)
                .putString("download_vername", null)
                .putBoolean("download_force", false)
                .commit();
    }

    public void saveIgnoreVersion(int versionCode) {
        prefs.edit().putInt("ignore_version", versionCode).commit();
    }

    public int getIgnoreVersion() {
        // 0 means no ignored version, and requestUpgrade treats any value of 0 or less as none.
        return prefs.getInt("ignore_version", 0);
    }

    public void saveMarkInstallVersion(int versionCode) {
        prefs.edit().putInt("mark_install_version", versionCode).commit();
    }

    public void clearMarkInstallVersion() {
        prefs.edit().putInt("mark_install_version", 0).commit();
    }

    public int getMarkInstallVersion() {
        if(prefs == null) {
            return 0;
        }
        return prefs.getInt("mark_install_version", 0);
    }

    public void setNewVersion(boolean hasNewVersion) {
        if(prefs == null) {
            return;
        }
        prefs.edit().putBoolean("new_version", hasNewVersion).commit();
    }

    public boolean hasNewVersion() {
        if(prefs == null) {
            return false;
        }
        return prefs.getBoolean("new_version", false);
    }
}
