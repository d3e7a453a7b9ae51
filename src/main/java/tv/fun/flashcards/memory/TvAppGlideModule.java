/*
 * Configures Glide once when it initializes. It sets the default decode format, priority and disk
 * strategy depending on whether DeviceUtil2 reports a low-memory device, a 30 MiB disk cache, the
 * memory-cache and bitmap-pool sizes, and a replacement network loader. The disk-cache root is
 * resolved lazily on first use and then held in a static field, so applyOptions and
 * TVImageloader.getCachedPath see the same directory. Resolving it needs FunApplication's instance
 * to exist, because the directory getter is built from it.
 */
package tv.fun.flashcards.memory;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.InputStream;

import tv.fun.com.funnet.imageload.FunUrlLoader;
import tv.fun.flashcards.util.BitmapUtils;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.ui.FunApplication;

public class TvAppGlideModule extends AppGlideModule {

    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes, the upper bound for the disk cache.
     */
    public static final int DISK_CACHE_SIZE = 30 * 1024 * 1024;

    protected static final String TAG = "GlideModule";
    private static File diskCacheDirectory;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Log.d("grimm", "applyOptions");
        RequestOptions requestOptions = new RequestOptions();
        if (DeviceUtil2.isLowMemoryDevice()) {
            // Low-memory devices decode to RGB_565, which uses two bytes per pixel instead of
            // four, and run at low priority. Both branches cache source and transformed data on
            // disk.
            requestOptions = requestOptions.format(DecodeFormat.PREFER_RGB_565)
                    .priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.ALL);
            Log.d("glidemodel", "is 338 so 565");
        }else{
            requestOptions = requestOptions.format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        builder.setDefaultRequestOptions(requestOptions);
        // DiskLruCacheFactory puts the cache in a glide subfolder under the chosen path and caps
        // it at DISK_CACHE_SIZE.
        builder.setDiskCache(new DiskLruCacheFactory(getExternalString(), "glide", DISK_CACHE_SIZE));
        int memoryCacheSize ;
        if (DeviceUtil2.isLowMemoryDevice()) {
            // This value sizes both the resource cache and the bitmap pool below. Other devices
            // get a size that BitmapUtils computes from the context.
            memoryCacheSize = 30;
        } else {
            memoryCacheSize = BitmapUtils.getMemoryCacheSize(context);
        }
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize))
                .setBitmapPool(new LruBitmapPool(memoryCacheSize));
        Log.d("glidemodel", "memorycachesize : " + memoryCacheSize);
    }

    private String getExternalString() {
        // Returns the path picked by getDiskCacheDirectory, whether internal or external, and
        // creates the directory if it is missing.
        String path = getDiskCacheDirectory().getAbsolutePath();
        Log.v(TAG, "glide cache path:" + path);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    private static OrangeCacheDirectoryGetter directoryGetter;

    public static File getDiskCacheDirectory() {
        // Resolved only on the first call and cached in the static field afterwards, so later
        // changes in storage availability are not re-checked.
        if (diskCacheDirectory == null) {
            if (directoryGetter == null) {
                directoryGetter = new OrangeCacheDirectoryGetter(FunApplication.getApplicationInstance());
            }
            diskCacheDirectory = directoryGetter.getCacheDirectory();
        }
        Log.v(TAG, "glide cache path:" + diskCacheDirectory.getAbsolutePath());
        return diskCacheDirectory;
    }

    @Override
    public void registerComponents(
            @NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Replaces Glide's default GlideUrl-to-InputStream loader. Network fetches, including http
        // and https String URLs that Glide turns into GlideUrl, therefore go through FunUrlLoader.
        registry.replace(GlideUrl.class, InputStream.class, new FunUrlLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older GlideModule entries, so
        // this module alone supplies the configuration.
        return false;
    }


    private static class OrangeCacheDirectoryGetter implements DiskLruCacheFactory.CacheDirectoryGetter {

        private Context context;
        private String diskCacheName = "glide";
        public OrangeCacheDirectoryGetter(Context cxt) {
            this.context = cxt;
        }

        @Nullable
        private File getInternalCacheDirectory() {
            File internalCacheDir = context.getCacheDir();
            Log.v(TAG, "getInternalCacheDirectory");
            if (internalCacheDir == null) {
                return null;
            }
            Log.v(TAG, "getInternalCacheDirectory success");
            return internalCacheDir;
        }

        @Override
        public File getCacheDirectory() {
            File internalCacheDirectory = getInternalCacheDirectory();
            // The internal cache directory is preferred whenever it exists. The external cache
            // directory is used only if it exists and is writable.
            if (internalCacheDirectory != null && internalCacheDirectory.exists()) {
                return internalCacheDirectory;
            } else {
                Log.v(TAG, "get internalCachedir failed ,will get externalCacheDir");
                File externalCacheDirectory = context.getExternalCacheDir();
                if (externalCacheDirectory != null && externalCacheDirectory.canWrite()) {
                    return externalCacheDirectory;
                } else {
                    // If both checks fail, the internal result is returned even when it is null or
                    // missing.
                    return internalCacheDirectory;
                }

            }
        }
    }

}
