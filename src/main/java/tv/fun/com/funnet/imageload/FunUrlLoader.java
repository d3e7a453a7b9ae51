/*
 * A Glide ModelLoader that serves every GlideUrl with a FunUrlFetcher. The loader is keyed by the
 * url and passes the timeout from the request's options. The Factory hands Glide a new, stateless
 * loader on each build.
 */
package tv.fun.com.funnet.imageload;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;

/**
 * Loads GlideUrl models with FunUrlFetcher, so images get its backup and P2P fallbacks.
 */
public class FunUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // Glide gives this option a default value, so the unboxing still gets a value when a
        // request sets none.
        int timeout = options.get(HttpGlideUrlLoader.TIMEOUT);
        // The model itself is the cache key, so equal urls share cached entries.
        return new LoadData<InputStream>(model, new FunUrlFetcher(model, timeout));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl without inspecting it.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new FunUrlLoader();
        }

        /**
         * Nothing to release, since the factory keeps no state.
         */
        @Override
        public void teardown() {
        }
    }
}
