/*
 * Drives an app self-upgrade: it asks an UpgradeApi for upgrade info, downloads the package with
 * resume support into a "download" folder under the host's root directory, verifies it and opens
 * the system installer. init must run before any other call, because it sets the API, the host and
 * the apk and temp paths. Download state, position and file time persist through the UpgradePrefs
 * singleton, so a later startDownload can resume from the saved position with an HTTP Range
 * header. Check results arrive on the main thread, while download work and its listener callbacks
 * run on RxJava io threads.
 */
package tv.fun.appupgrade.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;
import tv.fun.appupgrade.common.RequestParams;
import tv.fun.appupgrade.common.UpgradeApi;
import tv.fun.appupgrade.common.UpgradeInfo;
import tv.fun.appupgrade.config.UpgradeConfig;
import tv.fun.appupgrade.core.exception.OversizeException;
import tv.fun.appupgrade.core.exception.ReadIoException;
import tv.fun.appupgrade.core.exception.SourceNotFoundException;
import tv.fun.appupgrade.util.AppUtils;

/**
 * 更新处理类
 */
public class UpgradeProcessor {

    private static final String TAG = "UpgradeProcessor";

    /**
     * Set by init; both the upgrade check and the download go through it.
     */
    private UpgradeApi upgradeApi;
    /**
     * Weak handles to the running check and download subscriptions. Each is set in onSubscribe,
     * then cleared and nulled when its stream ends, and is read to tell whether the caller
     * disposed the work.
     */
    private WeakReference<Disposable> requestDisposable;
    private WeakReference<Disposable> downloadDisposable;
    private String downloadDir;
    private String apkPath;
    private String tmpPath;
    /**
     * Last percentage sent to a listener. Progress is reported, and the position saved, only when
     * the percent changes, so a 4 KB chunk that leaves it at, say, 37 causes no callback. It
     * starts at 0 and is not reset between downloads.
     */
    private int lastProgress;
    /**
     * Read from UpgradePrefs on each startDownload and handed to writeResponseToFile;
     * clearDownload drops it.
     */
    private DownloadInfo downloadInfo;
    private UpgradeConfig host;
    private UpgradeInfo upgradeInfo;
    /**
     * Error code from the last write attempt, set by handleException and passed to the listener
     * when the download yields no file; 0 means none was recorded.
     */
    private int errorType;
    // 请求中
    private AtomicBoolean requesting = new AtomicBoolean(false);
    // 下载中
    private AtomicBoolean downloading = new AtomicBoolean(false);
    // 当前检测更新的监听
    private UpgradeListener currentRequestListener;


    public UpgradeConfig getHost() {
        return host;
    }

    public void init(UpgradeConfig host, UpgradeApi api) {
        this.host = host;
        upgradeApi = api;

        // If a plain file named "download" is in the way, it is removed and replaced by a folder.
        File downloadFile = new File(host.getRootDir() + File.separator + "download");
        if (downloadFile.exists()) {
            if (downloadFile.isFile()) {
                downloadFile.delete();
                downloadFile.mkdir();
            }
        } else {
            downloadFile.mkdir();
        }
        downloadDir = downloadFile.getAbsolutePath();
        // For example, root "/data/x" gives "/data/x/download/upgrade.apk", and the temp path
        // "/data/x/download/upgrade.apk_tmp".
        apkPath = downloadDir + File.separator + "upgrade.apk";
        tmpPath = apkPath + "_tmp";
    }

    public void saveUpgradeInfo(BaseUpgradeInfo info) {
        // Hands the info to UpgradePrefs together with tmpPath, so init must have run first or the
        // path passed is null.
        UpgradePrefs.getInstance().saveDownloadInfo(info, tmpPath);
    }

    /**
     * 是否正在请求中
     *
     * @return true：正在请求，false：请求未开始或者已经结束
     */
    public boolean isRequesting() {
        return requesting.get();
    }

    /**
     * 检测更新
     *
     * @param url             url
     * @param params          parameters
     * @param requestListener request listener
     */
    public void checkUpgrade(final String url, final RequestParams params, final UpgradeListener requestListener) {
        Log.d(TAG, "requestUpgrade url:" + url);

        // Cleared first so a result from an earlier check is never mistaken for this one's.
        upgradeInfo = null;
        requesting.set(true);
        // Kept so cancelRequest can finish the same listener.
        currentRequestListener = requestListener;

        if (requestListener != null) {
            // onStart runs on the caller's thread, before the request is subscribed.
            requestListener.onStart();
        }

        // The request runs on an io thread, and every callback below is delivered on the main
        // thread.
        upgradeApi.requestUpgrade(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<UpgradeInfo>>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Response response) {
                        Log.d(TAG, "request onNext");

                        // body() is null when the server answered with a non-success status, which
                        // falls into the code-3 branch below.
                        upgradeInfo = (UpgradeInfo) response.body();

                        requesting.set(false);

                        // 回调请求结果
                        if (requestListener != null) {
                            // Result codes: 4 means disposed, 2 carries the info, 3 carries an
                            // error message. The disposed check covers a dispose that lands after
                            // the item was already on its way.
                            if (isRequestDisposed()) {
                                requestListener.onFinish(4, "", null);
                            } else if (upgradeInfo != null) {
                                requestListener.onFinish(2, "", upgradeInfo);
                            } else {
                                requestListener.onFinish(3, "没有获取到升级信息", null);
                            }
                        }

                        // The weak reference is cleared and dropped so isRequestDisposed and
                        // cancelRequest see no live request afterwards.
                        if (requestDisposable != null) {
                            requestDisposable.clear();
                        }
                        requestDisposable = null;

                        Log.d(TAG, "request onNext end");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        requestDisposable = new WeakReference<Disposable>(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "request onError:" + e.getMessage());

                        requesting.set(false);

                        if (requestListener != null) {
                            // Any transport or parse error reaches the listener as code 3 with no
                            // info.
                            requestListener.onFinish(3, "获取升级信息失败", null);
                        }

                        if (requestDisposable != null) {
                            requestDisposable.clear();
                        }
                        requestDisposable = null;
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "request onComplete");
                    }
                });
    }

    private boolean isRequestDisposed() {
        // True only while a handle is held and its subscription was disposed; false once the
        // stream has ended and the handle was dropped.
        return requestDisposable != null && requestDisposable.get() != null && requestDisposable.get().isDisposed();
    }

    /**
     * 中断检查升级
     */
    public void cancelRequest() {
        // Does nothing if no check has subscribed yet or the last one already finished.
        if (requestDisposable != null && requestDisposable.get() != null) {
            requestDisposable.get().dispose();
            // getAndSet makes the code-4 callback fire once, and only when the check had not
            // already finished on its own.
            if (requesting.getAndSet(false) && currentRequestListener != null) {
                currentRequestListener.onFinish(4, "", null);
            }
        }
    }

    /**
     * 是否在下载中
     *
     * @return true：下载中，false：下载未开始或者已经结束
     */
    public boolean isDownloading() {
        return downloading.get();
    }

    public void startDownload(final String url, final DownloadListener downloadListener) {
        Log.d(TAG, "download url:" + url);

        // Cleared on each way the download ends: already downloaded, onNext or onError.
        downloading.set(true);

        if (downloadListener != null) {
            // onStart runs on the caller's thread; the later progress and finish callbacks come on
            // io threads.
            downloadListener.onStart();
        }

        // 判断是否已下载
        Observable.create(new ObservableOnSubscribe<DownloadInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadInfo> e) throws Exception {
                // Loaded on an io thread; isAlreadyDownloaded may reset the stored state while it
                // checks.
                downloadInfo = UpgradePrefs.getInstance().getDownloadInfo();

                // When the package is complete, the listener gets 100 and the apk path here and
                // nothing is emitted, so the download stage below never runs.
                if (isAlreadyDownloaded(downloadInfo)) {
                    // 已下载
                    downloading.set(false);

                    if (downloadListener != null) {
                        downloadListener.onProgress(100);
                        downloadListener.onFinish(2, "", 0, apkPath);
                    }
                } else {
                    // 未下载 则获取最新下载信息以获取下载位置
                    downloadInfo = UpgradePrefs.getInstance().getDownloadInfo();

                    // Reports the resumed percentage before any byte is fetched, e.g. currpos
                    // 512000 of totalsize 2048000 gives 25; a percentage of 0 is not reported.
                    int progress = (int) (downloadInfo.currpos * 100 / downloadInfo.totalsize);
                    if (progress > 0) {
                        if (progress != lastProgress) {
                            lastProgress = progress;

                            if (downloadListener != null) {
                                downloadListener.onProgress(lastProgress);
                            }
                        }
                    }

                    // Emitting the info triggers the ranged request below.
                    e.onNext(downloadInfo);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<DownloadInfo, ObservableSource<Response<ResponseBody>>>() {
                    @Override
                    public ObservableSource<Response<ResponseBody>> apply(DownloadInfo info) throws Exception {
                        // 准备下载
                        UpgradePrefs.getInstance().saveDownloadState(1);
                        // State 1 is stored first to mark the download as under way. The header
                        // asks for the rest of the file from the saved position, e.g.
                        // "bytes=512000-"; a position of 0 asks for the whole file.
                        String range = "bytes=" + info.currpos + "-";
                        return upgradeApi.download(String.valueOf(range), url);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Response<ResponseBody>>() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Response r) {
                        Log.d(TAG, "download onNext");
                        final Response<ResponseBody> response = r;

                        String temp = null;
                        try {
                            // Reads the whole body on this io thread. temp is the apk path on
                            // success and null on failure or cancel, and an exception thrown here
                            // also leaves it null.
                            temp = writeResponseToFile(downloadInfo, response.body(), downloadListener);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        } finally {
                            try {
                                // The body is closed whatever happened, releasing the HTTP
                                // connection.
                                response.body().close();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        downloading.set(false);

                        // 回调请求结果
                        if (downloadListener != null) {
                            // Same codes as the check: 4 if disposed, 3 with the errorType
                            // recorded during writing, 2 with the apk path.
                            if (isDownloadDisposed()) {
                                downloadListener.onFinish(4, "", 0, null);
                            } else {
                                if (TextUtils.isEmpty(temp)) {
                                    downloadListener.onFinish(3, "升级包下载失败", errorType, null);
                                } else {
                                    downloadListener.onFinish(2, "", 0, temp);
                                }
                            }
                        }

                        if (downloadDisposable != null) {
                            downloadDisposable.clear();
                        }
                        downloadDisposable = null;

                        Log.d(TAG, "download onNext end");
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        downloadDisposable = new WeakReference<Disposable>(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "download onError:" + e.getMessage());

                        // HTTP errors are only logged in more detail; every error reaches the
                        // listener as code 3 with error type 18.
                        if (e instanceof HttpException) {
                            HttpException h = (HttpException) e;
                            Log.d(TAG, "download onError response code:" + h.code() + ", message:" + h.message());
                        }

                        downloading.set(false);

                        if (downloadListener != null) {
                            downloadListener.onFinish(3, "获取升级包出错", 18, null);
                        }

                        if (downloadDisposable != null) {
                            downloadDisposable.clear();
                        }
                        downloadDisposable = null;
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "download onComplete");
                    }
                });
    }

    private boolean isDownloadDisposed() {
        // Polled after each chunk is written so that a dispose stops the write loop.
        return downloadDisposable != null && downloadDisposable.get() != null && downloadDisposable.get().isDisposed();
    }

    /**
     * Returns true only when a verified apk is in place. On any inconsistency it wipes the
     * download files and saved position via resetDownload, so the next request starts at byte 0.
     */
    public boolean isAlreadyDownloaded(DownloadInfo info) {
        // State 2 means a verified apk was stored earlier; it is trusted only while the file's
        // modify time still equals the one recorded at verification.
        if (info.state == 2) {
            if (AppUtils.fileExists(apkPath)) {
                File f = new File(apkPath);
                if (f.lastModified() == info.modifytime) {
                    return true;
                } else {
                    // apk was modified after download, delete all download files
                    resetDownload();
                }
            } else {
                // delete all download files due to apk not found
                resetDownload();
            }
        } else {
            // Not yet verified but all bytes are counted: use the apk if present, otherwise
            // promote the temp file by renaming it, then check the MD5 before marking state 2.
            if (info.currpos == info.totalsize) {
                String path = null;
                if (AppUtils.fileExists(apkPath)) {
                    path = apkPath;
                } else if (AppUtils.fileExists(tmpPath)) {
                    if (AppUtils.renameFile(tmpPath, apkPath)) {
                        path = apkPath;
                    }
                }
                if (path != null) {
                    if (AppUtils.checkMd5(info.md5, path)) {
                        UpgradePrefs.getInstance().saveDownloadState(2);
                        // The modify time is recorded after verification so later calls can skip
                        // the MD5 check while the file is unchanged.
                        UpgradePrefs.getInstance().saveDownloadModifyTime(new File(path).lastModified());
                        return true;
                    } else {
                        // delete all download files due to md5 not equal
                        resetDownload();
                    }
                } else {
                    // delete all download files due to apk and tmp file all not found
                    resetDownload();
                }
            } else if (info.currpos > info.totalsize) {
                // delete all download files due to currpos > totalsize
                resetDownload();
            }
        }
        // A partial download with currpos below totalsize is left as it is, and false lets the
        // caller resume it.
        return false;
    }

    /**
     * Writes the body into downloadInfo.filepath from the saved position and returns apkPath once
     * the renamed file passes the MD5 check. Every other outcome returns null, with errorType
     * giving the reason or 0 when nothing was recorded.
     */
    private String writeResponseToFile(DownloadInfo downloadInfo, ResponseBody body, DownloadListener downloadListener) {
        Log.d(TAG, "save");

        // Reset first so a code from an earlier attempt is not reported for this one.
        errorType = 0;

        long currpos = downloadInfo.currpos;
        String filePath = downloadInfo.filepath;

        byte[] buffer = new byte[1024 * 4];
        InputStream inputStream = null;
        RandomAccessFile file = null;
        boolean isCancel = false;
        try {
            // "rwd" writes each change to file content synchronously to the storage device, and
            // seeking to currpos continues after the bytes already kept.
            file = new RandomAccessFile(filePath, "rwd");
            file.seek(currpos);

            Log.d(TAG, "save contentlength:" + body.contentLength());
            inputStream = body.byteStream();

            while (true) {
                int len = readChunk(inputStream, buffer);
                if (len == -1) {
                    break;
                }
                file.write(buffer, 0, len);
                // Cancellation is checked after each chunk is written; that chunk stays in the
                // file, but the position is neither advanced nor saved.
                isCancel = isDownloadDisposed();

                if (isCancel) {
                    // 中断下载
                    break;
                } else {
                    currpos += len;
                    // Counting past totalsize aborts with type 16, which resets all download
                    // files.
                    if (currpos > downloadInfo.totalsize) {
                        throw new OversizeException("download file completed size over total size!");
                    }

                    int progress = (int) (currpos * 100 / downloadInfo.totalsize);

                    if (progress != lastProgress) {
                        lastProgress = progress;

                        // 保存新下载进度
                        UpgradePrefs.getInstance().saveDownloadCurrentPos(currpos);

                        if (downloadListener != null) {
                            downloadListener.onProgress(lastProgress);
                        }
                    }
                }
            }

            if (!isCancel) {
                // The finished file is moved to apkPath before the MD5 check.
                if (AppUtils.renameFile(filePath, apkPath)) {
                    // 验证MD5
                    if (AppUtils.checkMd5(downloadInfo.md5, apkPath)) {
                        // 保存下载状态和文件信息
                        UpgradePrefs.getInstance().saveDownloadState(2);
                        UpgradePrefs.getInstance().saveDownloadModifyTime(new File(apkPath).lastModified());

                        return apkPath;
                    } else {
                        // An MD5 mismatch records type 11, which resets the download.
                        handleException(11);
                    }
                }
            }
        } catch (SourceNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            // Error types: 17 for FileNotFoundException while reading, 18 for other read failures,
            // 16 for oversize, and 13 for other IO errors or exceptions.
            handleException(17);
        } catch (ReadIoException e) {
            ThrowableExtension.printStackTrace(e);
            handleException(18);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            handleException(13);
        } catch (OversizeException e) {
            ThrowableExtension.printStackTrace(e);
            handleException(16);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            handleException(13);
        } finally {
            // The streams are closed on every path, including cancel and error.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Reads one buffer and returns -1 at the end of the stream. Read failures are wrapped in the
     * two typed exceptions so the caller can map them to error types 17 and 18.
     */
    private int readChunk(InputStream inputStream, byte[] buffer) throws SourceNotFoundException, ReadIoException {
        int length = -1;
        try {
            length = inputStream.read(buffer);
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            throw new SourceNotFoundException("read data from url inputstream exception!");
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            throw new ReadIoException("read data from url inputstream io exception!");
        }
        return length;
    }

    /**
     * Records the type for the download's finish callback. Only types 11 and 16 also discard
     * downloaded data; other errors keep the partial file for a resume.
     */
    private void handleException(int exceptionType) {
        Log.d(TAG, "handleException exceptionType:" + exceptionType);
        errorType = exceptionType;

        switch (exceptionType) {
            case 11:
            case 16:
                // delete all download files due to md5 not equal or current position over total size
                resetDownload();
                break;
        }
    }

    /**
     * Sets state 0 and position 0 and deletes both files, so the next download starts from
     * scratch; the rest of the stored download info stays in place.
     */
    private void resetDownload() {
        UpgradePrefs.getInstance().saveDownloadState(0);
        UpgradePrefs.getInstance().saveDownloadCurrentPos(0L);
        AppUtils.deleteFile(tmpPath);
        AppUtils.deleteFile(apkPath);
    }

    /**
     * Disposes any running download, drops the in-memory and stored download info, and deletes
     * both files. A running writer sees the dispose at its next chunk.
     */
    public void clearDownload() {
        Log.d(TAG, "clearDownload");
        if (downloadDisposable != null && downloadDisposable.get() != null) {
            downloadDisposable.get().dispose();
        }
        downloadInfo = null;
        UpgradePrefs.getInstance().clearDownloadInfo();
        AppUtils.deleteFile(tmpPath);
        AppUtils.deleteFile(apkPath);
    }

    /**
     * Starts the system package installer for the given file from the host's context; NEW_TASK
     * lets the activity start from a context that is not an activity.
     */
    public void install(String apkPath) {
        Log.d(TAG, "install path:" + apkPath);
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            // Android 7.0 以上要使用fileprovider
            Uri contentUri = FileProvider.getUriForFile(getHost().getContext(), "tv.fun.appupgrade.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // 7.0以下通过chmod放开目录和文件权限
            grantExecutePermission(apkPath);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        }
        getHost().getContext().startActivity(intent);
    }

    /**
     * Runs "chmod 755" on the parent folder and "chmod 644" on the file as separate processes.
     * Neither is waited for, and a failure to start one is only logged.
     */
    public void grantExecutePermission(final String apkPath) {
        try {
            String dir = getParentDir(apkPath);
            String command = "chmod 755 " + dir;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            String command = "chmod 644 " + apkPath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns everything before the last "/", e.g. "/data/x/download/upgrade.apk" gives
     * "/data/x/download"; a path without "/" comes back unchanged.
     */
    private String getParentDir(String apkPath) {
        final String split = "/";
        int endIndex = apkPath.lastIndexOf(split);
        String parentPath = apkPath;
        if (endIndex != -1) {
            parentPath = apkPath.substring(0, endIndex);
        }
        return parentPath;
    }

}
