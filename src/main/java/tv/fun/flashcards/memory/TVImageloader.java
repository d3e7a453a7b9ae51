/*
 * Provides one shared loader that starts Glide loads of URL images into views. Each overload fixes
 * its own mix of options: skipping the memory cache on low-memory devices, low priority, an error
 * icon, rounded corners or a fixed decode size. Every load first returns without loading if the
 * view's context is an Activity that is already destroyed. The remaining methods forward pause,
 * resume, clear and destroy to the RequestManager Glide keeps for a given Context, and expose the
 * disk-cache root chosen by TvAppGlideModule.
 */
package tv.fun.flashcards.memory;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.lang.ref.WeakReference;

import tv.fun.flashcards.R;
import tv.fun.flashcards.util.DeviceUtil2;
import tv.fun.flashcards.widgets.TVImageViewTarget;

public class TVImageloader {

    /**
     * 单例
     */
    private static class INSTANCE {
        private static TVImageloader instance = new TVImageloader();
    }

    public static TVImageloader getInstance() {
        return INSTANCE.instance;
    }

    public void loadGlideImage(ImageView imageView, String url) {

        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        // The context comes from the view, so when it is an Activity, Glide ties the request to
        // that Activity's lifecycle.
        Context context = (imageViewWeakReference.get()).getContext();
        // Activity.isDestroyed() exists only from API 17, and Glide refuses to start loads for a
        // destroyed Activity, so this early return avoids that failure. On older devices the check
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
        }
        // On low-memory devices, decoded images bypass the memory cache. Failed loads show
        // R.drawable.icon_default.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(DeviceUtil2.isLowMemoryDevice())
                .error(R.drawable.icon_default).priority(Priority.LOW);
        Glide.with(context).load(url).apply(requestOptions).into(new TVImageViewTarget(imageViewWeakReference.get()));
    }

    public void loadGlideImage(View view, String url) {
        final WeakReference<View> reference = new WeakReference<>(view);
        Context context = reference.get().getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
        }
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(DeviceUtil2.isLowMemoryDevice())
                .error(R.drawable.icon_default).priority(Priority.LOW);
        // The target holds the view only weakly, so a view collected before the image arrives is
        // skipped instead of being kept alive by the pending request.
        Glide.with(context).load(url).apply(requestOptions).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // View.setBackground needs API 16, so below that level the loaded drawable is
                // dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if(reference==null||resource==null||reference.get()==null){
                        Log.v("glide","onResourceReady,some is null return");
                        return;
                    }
                    reference.get().setBackground(resource);
                }
            }
        });
    }

    public void loadGlideImage(ImageView imageView, String url, int radius) {

        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        Context context = (imageViewWeakReference.get()).getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
        }
        // RoundedCorners rounds each corner by radius pixels, so radius 8 gives 8-pixel arcs.
        // Unlike the first overload, this one sets no error drawable.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .skipMemoryCache(DeviceUtil2.isLowMemoryDevice())
                .priority(Priority.LOW);
        Glide.with(context).load(url).apply(requestOptions).into(new DrawableImageViewTarget(imageViewWeakReference.get()));
    }

    public void loadGlideImage(ImageView imageView, String url, int radius, int width, int height) {

        WeakReference<ImageView> imageViewWeakReference = new WeakReference<ImageView>(imageView);
        Context context = (imageViewWeakReference.get()).getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
        }
        // override(width, height) makes Glide decode to that size instead of measuring the view,
        // for example 300 by 200 pixels, and the corners are rounded on that result.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(radius))
                .skipMemoryCache(DeviceUtil2.isLowMemoryDevice())
                .priority(Priority.LOW).override(width,height);
        Glide.with(context).load(url).apply(requestOptions).into(new DrawableImageViewTarget(imageViewWeakReference.get()));
    }

    public void loadGlideImage(ImageView imageView, String url, int width, int height) {
        WeakReference<ImageView> reference = new WeakReference<>(imageView);
        Context context = (reference.get()).getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }
        }
        // Same fixed decode size as above, but without corner rounding or an error drawable.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(DeviceUtil2.isLowMemoryDevice())
                .priority(Priority.LOW).override(width, height);
        Glide.with(context).load(url).apply(requestOptions).into(new DrawableImageViewTarget(reference.get()));
    }

    public void pause(Context context) {
        // Pauses the in-progress and queued loads of this context's RequestManager. They stay
        // paused until resume is called with the same context.
        Glide.with(context).pauseRequests();
    }

    public void resume(Context context) {
        Glide.with(context).resumeRequests();
    }

    public void clear(Context context, View view) {
        // Cancels any request Glide tracks for this view and releases its resource.
        Glide.with(context).clear(view);
    }

    public void destroy(Context context) {
        // Calls the manager's destroy callback directly, which clears all of its requests and
        // targets without waiting for the lifecycle to do so.
        Glide.with(context).onDestroy();
    }

	public String getCachedPath(){
		// Returns the cache root, not the cache itself: Glide's disk cache lives in the glide
		// subfolder beneath this path.
		return TvAppGlideModule.getDiskCacheDirectory().getAbsolutePath();
	}
}
