/*
 * A Glide target that shows loaded drawables in an ImageView and logs when a load starts and when
 * it fails. On failure it first stops any running view animation and switches the view to
 * centre-inside scaling, then lets Glide show the failure drawable.
 */
package tv.fun.flashcards.widgets;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class TVImageViewTarget extends DrawableImageViewTarget {

    private static final String TAG = "--TvTarget--";
    private String mPath;

    public TVImageViewTarget(ImageView view) {
        this(view, null);
    }
    public TVImageViewTarget(ImageView view, String path) {
        super(view);
        mPath = path;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable drawable) {
        // Clearing and rescaling come before super, because super places the error drawable in the
        // view, and it should appear centred, not cropped or stretched.
        view.clearAnimation();
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Log.d(TAG, "onLoadFailed");
        super.onLoadFailed(drawable);
    }

    @Override
    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        super.onResourceReady(drawable, transition);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        Log.d(TAG, "onLoadStarted");
        super.onLoadStarted(drawable);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
    }

}
