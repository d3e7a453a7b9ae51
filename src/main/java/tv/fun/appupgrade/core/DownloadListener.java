/*
 * Callbacks for a download: start, percent progress, and the final state with the file path.
 */
package tv.fun.appupgrade.core;

public interface DownloadListener {

    void onStart();
    void onProgress(int progress);
    void onFinish(int state, String msg, int expCode, String filepath);
}
