/*
 * Receives the PNG decoder's callbacks and turns them into an Android Drawable. receiveHeader must
 * come first: it builds the full-size ARGB bitmap and the scanline processor that the other
 * callbacks reuse. An animation control chunk switches the director into animation mode and
 * creates a FrameComposer, which then takes every frame control and frame image; in that mode the
 * default image is declined. getResult hands back the composer's AnimationDrawable when animated,
 * otherwise a BitmapDrawable of the default image, or null if neither arrived.
 */
package tv.fun.flashcards.a;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.argb8888.Argb8888Bitmap;
import net.ellerton.japng.argb8888.Argb8888Processors;
import net.ellerton.japng.argb8888.Argb8888ScanlineProcessor;
import net.ellerton.japng.argb8888.BasicArgb8888Director;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngException;

public class ApngDirector extends BasicArgb8888Director {

    final Context context;
    PngScanlineBuffer scanlineBuffer;
    Argb8888Bitmap bitmap;

    PngHeader header;
    // drawable of the default image, returned when the PNG has no animation control
    Drawable defaultDrawable = null;
    boolean hasAnimation = false; // bit of a statemachine...

    // Frame capture
    FrameComposer animationBuilder = null;

    public ApngDirector(Context context) {
        this.context = context;
    }

    @Override
    public Object getResult() {
        return getDrawable();
    }

    @Override
    public void receiveHeader(PngHeader header,
                              PngScanlineBuffer scanlineBuffer) throws PngException {
        this.header = header;
        this.scanlineBuffer = scanlineBuffer;
        this.bitmap = new Argb8888Bitmap(header.width, header.height);
        this.scanlineProcessor = Argb8888Processors.from(header, scanlineBuffer, bitmap);
    }

    @Override
    public boolean wantAnimationFrames() {
        return true;
    }

    @Override
    public boolean wantDefaultImage() {
        // Once animation control has been seen, the default image is not requested, because the
        // frames alone make up the result.
        return !hasAnimation;
    }

    @Override
    public Argb8888ScanlineProcessor beforeDefaultImage() {
        // this director will always use the bitmap that we already prepared
        return scanlineProcessor;
    }

    @Override
    public void receiveDefaultImage(Argb8888Bitmap argb8888Bitmap) {
        assert(!hasAnimation);
        // we will want to store a drawable version.
        // we need to convert the argb8888 data to a drawable
        defaultDrawable = new BitmapDrawable(context.getResources(), PngDecoder.toBitmap(argb8888Bitmap));
    }

    @Override
    public void receiveAnimationControl(PngAnimationControl PngAnimationControl) {
        // Relies on header and scanlineProcessor having been set by receiveHeader before this
        // callback.
        this.animationBuilder = new FrameComposer(context.getResources(),
                header, scanlineProcessor, PngAnimationControl);
        hasAnimation = true;
    }

    @Override
    public Argb8888ScanlineProcessor receiveFrameControl(PngFrameControl frameControl) {
        assert(hasAnimation);
        assert(null != animationBuilder);
        return animationBuilder.beginFrame(frameControl);
    }

    @Override
    public void receiveFrameImage(Argb8888Bitmap argb8888Bitmap) {
        assert(hasAnimation);
        assert(null != animationBuilder);
        animationBuilder.drawFrame(argb8888Bitmap);
    }

    public Drawable getDrawable() {
        // In animated mode, each call builds a new AnimationDrawable, because buildDrawable
        // constructs one on every call.
        return hasAnimation ? animationBuilder.buildDrawable() : defaultDrawable;
    }
}
