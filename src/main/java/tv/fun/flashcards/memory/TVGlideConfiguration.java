/*
 * Sets up image-loading options when the library calls applyOptions: it picks the RGB_565 or
 * ARGB_8888 preference from h.a(), points the disk cache at a directory chosen once per process,
 * and sizes two objects from a single e.a(context) value. The directory comes from the static
 * getDiskCacheDirectory. That method lazily builds the nested getter with the application context
 * and keeps its answer in static fields, so every later caller gets the same File.
 */
package tv.fun.flashcards.memory;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.d.b.a.f;
import com.bumptech.glide.d.b.b.d;
import com.bumptech.glide.d.b.b.g;
import com.bumptech.glide.e.a;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import java.io.File;

import tv.fun.flashcards.e.e;
import tv.fun.flashcards.e.h;
import tv.fun.flashcards.ui.FunApplication;

public class TVGlideConfiguration implements a {
    protected static final String TAG = "GlideModule";
    private static OrangeCacheDirectoryGetter directoryGetter;
    /**
     * Set on the first call to getDiskCacheDirectory and never reset, so a directory chosen at
     * startup stays in use for the rest of the process.
     */
    private static File diskCacheDirectory;

    public TVGlideConfiguration() {
    }

    /**
     * Creates the chosen directory and any parents before returning its absolute path; the mkdirs
     * result is not checked, so the path is returned even if creation failed.
     */
    private String getExternalString() {
        File diskCacheDir = getDiskCacheDirectory();
        String nativePath = diskCacheDir.getAbsolutePath();
        Log.v("GlideModule", "glide cache path:" + nativePath);
        File mPhotoCacheDir = new File(nativePath);
        if(!mPhotoCacheDir.exists()) {
            mPhotoCacheDir.mkdirs();
        }

        return nativePath;
    }

    @Override
    public void applyOptions(Context context, h_2 builder) {
        Log.d("grimm", "applyOptions");
        if (h.a()) {
            builder.a(a_2.PREFER_RGB_565);
            Log.d("glidemodel", "is 338 so 565");
        } else {
            builder.a(a_2.PREFER_ARGB_8888);
        }
        // The path comes from getExternalString, so the shared static directory is created before
        // it is passed here.
        builder.a(new d(getExternalString(), "glide", 31457280));
        // Same size is used for the memory cache and the bitmap pool
        int memoryCacheSize = e.a(context);
        builder.a(new g(memoryCacheSize))
                .a(new f(memoryCacheSize));
        Log.d("glidemodel", "memorycachesize : " + memoryCacheSize);
    }

    @Override
    public void registerComponents(Context context, g_2 registry) {
    }

    private static class OrangeCacheDirectoryGetter implements d.a {
        private String diskCacheName = "glide";
        private Context context;

        public OrangeCacheDirectoryGetter(Context context) {
            this.context = context;
        }

        @Nullable
        private File getInternalCacheDirectory() {
            File cacheDirectory = this.context.getCacheDir();
            if(cacheDirectory == null) {
                return null;
            } else {
                return this.diskCacheName != null?new File(cacheDirectory, this.diskCacheName):cacheDirectory;
            }
        }

        @Override
        public File getCacheDirectory() {
            File internalCacheDirectory = this.getInternalCacheDirectory();
            // Internal storage wins only if its "glide" subfolder already exists. On a first run
            // it does not, so a writable external cache is chosen, getExternalString creates it,
            // and later runs pick it again. If external storage is not writable, the uncreated
            // internal path is returned; mkdirs then creates it, and from then on it wins.
            if(internalCacheDirectory != null && internalCacheDirectory.exists()) {
                return internalCacheDirectory;
            } else {
                File externalFilesDirectory = this.context.getExternalCacheDir();
                // canWrite is checked on the external cache root, not on the "glide" subfolder,
                // which may not exist yet.
                if(externalFilesDirectory != null && externalFilesDirectory.canWrite()) {
                    return this.diskCacheName != null?new File(externalFilesDirectory, this.diskCacheName):externalFilesDirectory;
                } else {
                    return internalCacheDirectory;
                }
            }
        }
    }
    public static File getDiskCacheDirectory() {
        // The getter is built and queried only while no directory has been cached.
        if (diskCacheDirectory == null) {
            if (directoryGetter == null) {
                directoryGetter = new OrangeCacheDirectoryGetter(FunApplication.b());
            }

            diskCacheDirectory = directoryGetter.getCacheDirectory();
        }
        Log.v("GlideModule", "glide cache path:" + diskCacheDirectory.getAbsolutePath());
        return diskCacheDirectory;
    }
}
