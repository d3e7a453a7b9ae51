/*
 * Runs the app self-upgrade through an UpgradeProcessor host. requestUpgrade asks the host to
 * check the server, then uses the result to decide whether to open UpgradeActivity, whether to
 * keep or clear a saved download, and whether an ignored version applies. The outcome goes to the
 * caller's UpgradeListener. download, install and ignoreUpgrade then act on the upgradeInfo kept
 * from the last check or from prepareDownload, sending UI state over EventBus and to the caller's
 * DownloadListener. Saved state lives in UpgradePrefs, and setHost must be called first because
 * every path dereferences host.
 */
package tv.fun.appupgrade.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import tv.fun.appupgrade.util.AppUtils;
import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;
import tv.fun.appupgrade.ui.UIStateEvent;
import tv.fun.appupgrade.ui.UpgradeActivity;

public class UpgradeManager {

    /**
     * This flag is true when the current check was started in front, and it decides whether
     * UpgradeActivity opens at start and at each outcome. It is reset only when a new check
     * starts.
     */
    private boolean forceShow;
    private UpgradeProcessor host;
    private UpgradeListener listener;
    private DownloadListener downloadListener;
    /**
     * Holds the result of the latest check, or the value passed to prepareDownload. It is set back
     * to null when the server version is not newer, and download and ignoreUpgrade read it.
     */
    private BaseUpgradeInfo upgradeInfo;
    private static UpgradeManager instance;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        if(instance == null) {
            synchronized (UpgradeManager.class) {
                if(instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    public void setHost(UpgradeProcessor processor) {
        host = processor;
    }

    /**
     * Both listeners are replaced before every call, so only the latest caller hears results, even
     * for a check that was already running.
     */
    public void requestUpgrade(boolean infront, UpgradeListener upgradeListener, DownloadListener dListener) {
        listener = upgradeListener;
        downloadListener = dListener;
        requestUpgrade(infront);
    }

    private void requestUpgrade(boolean infront) {
        Log.d("UpgradeManager", "request infront:" + infront);
        // A front call that joins a running background check opens mode 1 now and sets forceShow.
        // The outcome screens of that check then open too, and any further front calls add
        // nothing.
        if(host.isRequesting()) {
            Log.d("UpgradeManager", "request is aready in process!");
            // 有请求正在进行，启动弹窗后，继续等待
            if(infront && !forceShow) {
                forceShow = infront;
                UpgradeActivity.start(host.getHost().getActivity(), 1);
            }
            return;
        }

        // 发起请求
        forceShow = infront;
        host.checkUpgrade(host.getHost().getUpgradeUrl(), host.getHost().getRequestParams(), new UpgradeListener() {

            @Override
            public void onStart() {
                Log.d("UpgradeManager", "request onStart");
                // Only front checks show mode 1 at start. Background checks stay silent until a
                // result opens a screen.
                if(forceShow) {
                    UpgradeActivity.start(host.getHost().getActivity(), 1);
                }

                if(listener != null)
                    listener.onStart();
            }

            @Override
            public void onFinish(int state, String msg, final BaseUpgradeInfo upgradeInfo) {
                Log.d("UpgradeManager", "request onFinish state:" + state + ", msg:" + msg);

                // The value is stored before the switch, and the listener later receives this
                // field, not the parameter. The not-newer branch may have changed the field to
                // null by then.
                UpgradeManager.this.upgradeInfo = upgradeInfo;
                switch (state) {
                    case 3 : {
                        Log.d("UpgradeManager", "request fail, msg:" + msg);
                        if(forceShow) {
                            UpgradeActivity.start(host.getHost().getActivity(), 2);
                        }
                        break;
                    }
                    case 2 : {
                        Log.d("UpgradeManager", "request success!");
                        if(upgradeInfo != null && upgradeInfo.hasUpgrade()) {
                            int curVersionCode = AppUtils.getVersionCode(host.getHost().getActivity());
                            Log.d("UpgradeManager", "request success, new versionCode:" + upgradeInfo.versionCode()
                                    + " versionName:" + upgradeInfo.versionName() + " app versionCode:" + curVersionCode
                                    + " versionName:" + AppUtils.getVersionName(host.getHost().getActivity()));
                            // Only a strictly higher versionCode counts. For example, server 12
                            // against installed 12 goes to the else branch, which clears the field
                            // and any running download.
                            if(upgradeInfo.versionCode() > curVersionCode) {
                                DownloadInfo downloadInfo = UpgradePrefs.getInstance().getDownloadInfo();
                                // State 0 is both the cleared value and what saveDownloadInfo
                                // writes. Only a record whose state was later changed is compared
                                // here; otherwise the info is simply saved again.
                                if(downloadInfo.state != 0) {
                                    Log.d("UpgradeManager", "request success, new versionCode:" + upgradeInfo.versionCode() + " download versionCode:" + downloadInfo.vercode);

                                    // 如果新版本与下载版本相同并且升级信息没有变化，保留原有下载任务
                                    if(upgradeInfo.versionCode() == downloadInfo.vercode) {
                                        // At the same version, a changed URL, size or MD5 means
                                        // the saved file no longer matches, so it is dropped and
                                        // the new info saved. If all three match, nothing is
                                        // rewritten and the download continues.
                                        if (!TextUtils.equals(upgradeInfo.downloadUrl(), downloadInfo.url) || upgradeInfo.fileSize() != downloadInfo.totalsize
                                                || !TextUtils.equals(upgradeInfo.fileMd5(), downloadInfo.md5)) {
                                            host.clearDownload();
                                            host.saveUpgradeInfo(upgradeInfo);
                                        }
                                    }
                                    // 如果新版本与下载版本不相同，清空原有下载任务
                                    else {
                                        host.clearDownload();
                                        host.saveUpgradeInfo(upgradeInfo);
                                    }
                                } else {
                                    host.saveUpgradeInfo(upgradeInfo);
                                }

                                // 自动检测升级，需要略过指定版本
                                int ignore = UpgradePrefs.getInstance().getIgnoreVersion();
                                Log.d("UpgradeManager", "request ignored verisonCode is:" + ignore);
                                // The screen opens for front checks, when no version is ignored,
                                // or when the new version differs from the ignored one. For
                                // example, ignore 15 with server 15 on a background check opens
                                // nothing and reports state 5.
                                if(forceShow || ignore <= 0 || upgradeInfo.versionCode() != ignore) {
                                    UpgradeActivity.start(host.getHost().getActivity(), 2);
                                } else {
                                    state = 5;
                                }
                            } else {
                                // The server version is not newer, so there is nothing to offer,
                                // and a running download is cleared below.
                                UpgradeManager.this.upgradeInfo = null;
                                if(forceShow){
                                    UpgradeActivity.start(host.getHost().getActivity(), 2);
                                }

                                if(host.isDownloading()) {
                                    host.clearDownload();
                                }
                            }
                        } else {
                            // This branch covers no upgrade or a null info, and the saved download
                            // is always cleared here.
                            if(forceShow) {
                                UpgradeActivity.start(host.getHost().getActivity(), 2);
                            }
                            host.clearDownload();
                        }
                        break;
                    }
                    case 4 : {
                        Log.d("UpgradeManager", "request canceled!");
                        break;
                    }
                    default: break;
                }

                // This runs for every state, including cancel, and it receives the state after the
                // switch may have changed it to 5.
                if(listener != null)
                    listener.onFinish(state, msg, UpgradeManager.this.upgradeInfo);
            }
        });
    }

    /**
     * Adopts an upgrade info without a check. The saved download is kept only when its URL and
     * versionCode both match; size and MD5 are not compared, unlike in the check path.
     */
    public void prepareDownload(BaseUpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
        DownloadInfo downloadInfo = UpgradePrefs.getInstance().getDownloadInfo();
        if(!TextUtils.equals(downloadInfo.url, upgradeInfo.downloadUrl()) || downloadInfo.vercode != upgradeInfo.versionCode()) {
            host.clearDownload();
            host.saveUpgradeInfo(upgradeInfo);
        }
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void download() {
        Log.d("UpgradeManager", "download");
        // This needs upgradeInfo from a check or from prepareDownload; after a not-newer check it
        // is null, so nothing starts.
        if(upgradeInfo == null || !upgradeInfo.hasUpgrade()) {
            Log.e("UpgradeManager", "download no upgrade!");
            return;
        }

        // A running download is not restarted. The same event onStart posts, 3 with 0, is sent
        // again so that listening views can resync.
        if(host.isDownloading()) {
            EventBus.getDefault().post(new UIStateEvent(3, 0));
            return;
        }

        host.startDownload(upgradeInfo.downloadUrl(), new DownloadListener() {
            @Override
            public void onStart() {
                Log.d("UpgradeManager", "download onStart");
                EventBus.getDefault().post(new UIStateEvent(3, 0));

                if(downloadListener != null)
                    downloadListener.onStart();
            }

            @Override
            public void onProgress(int percent) {
                Log.d("UpgradeManager", "download onProgress:" + percent);
                EventBus.getDefault().post(new UIStateEvent(4, percent));

                if(downloadListener != null)
                    downloadListener.onProgress(percent);
            }

            @Override
            public void onFinish(int state, String msg, int expCode, final String filepath) {
                Log.d("UpgradeManager", "download onFinish state:" + state + ", msg:" + msg + ", expCode:" + expCode);
                // The caller's listener hears the result before the switch below installs the
                // file.
                if(downloadListener != null)
                    downloadListener.onFinish(state, msg, expCode, filepath);

                switch (state) {
                    case 3 : {
                        Log.d("UpgradeManager", "download fail, msg:" + msg);
                        EventBus.getDefault().post(new UIStateEvent(5, "", msg));
                        break;
                    }
                    case 2 : {
                        Log.d("UpgradeManager", "download success!");
                        // The version is marked in prefs before the file goes to install, which
                        // returns quietly if the file is missing.
                        UpgradePrefs.getInstance().saveMarkInstallVersion(upgradeInfo.versionCode());
                        UpgradeManager.this.install(filepath);
                        EventBus.getDefault().post(new UIStateEvent(5, filepath, ""));
                        break;
                    }
                    case 4 : {
                        Log.d("UpgradeManager", "download canceled!");
                        break;
                    }
                    default : break;
                }
            }
        });
    }

    /**
     * Only a running check is cancelled, through cancelRequest; a running download is not touched
     * here.
     */
    public void cancelDownload() {
        if(host.isRequesting()) {
            host.cancelRequest();
        }
    }

    public void install(String filepath) {
        Log.d("UpgradeManager", "install path:" + filepath);
        // An empty path or a missing file stops here, so host.install only receives a path to an
        // existing file.
        if(TextUtils.isEmpty(filepath) || !(new File(filepath).exists())) {
            Log.e("UpgradeManager", "install error, invalid file!");
            return ;
        }
        host.install(filepath);
    }

    public void ignoreUpgrade() {
        Log.d("UpgradeManager", "ignore");
        if(upgradeInfo == null || !upgradeInfo.hasUpgrade()) {
            Log.e("UpgradeManager", "ignore no upgrade!");
            return;
        }
        // The stored version stops later background checks in requestUpgrade from opening the
        // screen for that exact versionCode. The saved download is dropped too.
        UpgradePrefs.getInstance().saveIgnoreVersion(upgradeInfo.versionCode());
        host.clearDownload();
    }

    public BaseUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }
}
