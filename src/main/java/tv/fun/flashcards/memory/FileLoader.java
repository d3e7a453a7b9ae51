package tv.fun.flashcards.memory;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import tv.fun.flashcards.ui.FunApplication;
import tv.fun.flashcards.util.HttpUtil;
import tv.fun.flashcards.util.Md5Util;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Disk cache of downloaded files (audio) under cacheDir/files, one file per URL named by its MD5.
 */
public class FileLoader {
    private static FileLoader instance;

    private String storePath;

    public static synchronized FileLoader getInstance() {
        if (instance == null) {
            instance = new FileLoader();
        }
        return instance;
    }

    private FileLoader() {
        File dir = new File(FunApplication.getApplicationInstance().getCacheDir(), "files");
        dir.mkdirs();
        storePath = dir.getPath();
    }

    public String getStorePath() {
        return storePath;
    }

    /**
     * The cached file of url as a FileInputStream, or null when it is not cached yet; in that
     * case it is downloaded in the background for the next call.
     */
    public InputStream getInputStreamFromDiskCache(final String url) {
        final File file = new File(storePath, Md5Util.md5(url));
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            }
        }
        new Thread() {
            @Override
            public void run() {
                // each download has its own temporary file, so two at once for url don't mix
                File tmp = new File(storePath, file.getName() + "." + getId() + ".tmp");
                // downloadFile returns false on success
                if (!HttpUtil.downloadFile(url, tmp) && tmp.renameTo(file)) {
                    Log.v("FileLoader", "cached:" + url);
                } else {
                    tmp.delete();
                }
            }
        }.start();
        return null;
    }
}
