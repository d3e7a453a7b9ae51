/*
 * Maps image URLs to file paths inside a disk cache folder and creates the subfolders as needed.
 * The cache root is fixed when the shared instance is built, and getFilePath hashes each URL to
 * spread files over two-character subfolders.
 */
package com.obrilor.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;

public class RemoteImageLoader {

    private static final String DISK_CACHE_SUBDIR = "images";
    private static final int DEFAULT_RETRY_NUM = 3;

    private static RemoteImageLoader sInstance;
    private File cacheDir;
    private Context mContext;

    public RemoteImageLoader(Context context) {
        mContext = context;
        cacheDir = getDiskCacheDir(mContext, DISK_CACHE_SUBDIR);
    }

    private File getDiskCacheDir(Context context, String uniqueName) {

        final File cachePath = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) ? context.getExternalCacheDir()
                : context.getCacheDir();
        return new File(cachePath, uniqueName);
    }

    /**
     * The Context from the first call is kept for the life of the instance, and contexts passed
     * later are ignored.
     */
    public static RemoteImageLoader getInstance(Context context) {
        synchronized (RemoteImageLoader.class) {
            if (sInstance == null) {
                sInstance = new RemoteImageLoader(context);
            }
        }
        return sInstance;
    }

    private String getTempFileName(String url) {
        String tmpUrl = url + "_temp";
        return tmpUrl;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    /**
     * The hash's first two characters become the folder and the rest becomes the file name, so a
     * hash starting "ab12" gives cacheDir/ab/12….jpg. A failed mkdirs is only logged.
     */
    public String getFilePath(String url){
        String fileName = MD5Util.getMD5Hex(url);
        String dir = fileName.substring(0, 2);
        String dirFile = cacheDir + File.separator + dir;
        File newDirFile = new File(dirFile);
        if (!newDirFile.exists()) {
            if (!newDirFile.mkdirs()) {
                Log.e("RemoteImageLoader", "newDirFile.mkdirs error");
            }
        }

        // 不生成系统图库
        File tmpNoMediaFile = new File(dirFile + File.separator + ".nomedia");
        // An empty .nomedia file tells the Android media scanner to skip this folder; creation
        // errors are printed and otherwise ignored.
        if (!tmpNoMediaFile.exists()) {
            try {
                tmpNoMediaFile.createNewFile();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        String filename = fileName.substring(2, fileName.length());
        String filePath = cacheDir + File.separator + dir + File.separator + filename + ".jpg";
        return filePath;
    }

}
