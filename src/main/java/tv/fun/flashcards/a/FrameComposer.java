/*
 * Composites decoded APNG frames onto one full-size canvas bitmap, records a snapshot of the
 * canvas after each frame, and then assembles the snapshots into an AnimationDrawable. Calls must
 * alternate beginFrame then drawFrame for each frame: beginFrame stores the frame control that
 * drawFrame reads, and drawFrame clears it afterwards. The canvas carries state from frame to
 * frame, so each frame's blend and dispose ops decide what the next frame is drawn over.
 * buildDrawable is called after the last frame and repeats the frame list when a finite play count
 * asks for it.
 */
package tv.fun.flashcards.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import net.ellerton.japng.argb8888.Argb8888Bitmap;
import net.ellerton.japng.argb8888.Argb8888ScanlineProcessor;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;

import tv.fun.flashcards.R;

/**
 * This class does the work of creating AnimationDrawable's based on individual frames.
 */
public class FrameComposer {
    private Resources resources;
    private Bitmap canvasBitmap;
    private Canvas canvas;
    private Paint paint;
    private PngAnimationControl animationControl;
    /**
     * Factor applied to every frame delay in buildDrawable; at 1, delays pass through unchanged.
     */
    private int delayMultiplier = 1;
    private List<FrameEntry> frames;

    // receiving frames
    private PngHeader header;
    private Argb8888ScanlineProcessor scanlineProcessor;
    private PngFrameControl frameControl;

    public FrameComposer(Resources resources, PngHeader header, Argb8888ScanlineProcessor scanlineProcessor,
                         PngAnimationControl controller) {
        this.resources = resources;
        this.header = header;
        this.scanlineProcessor = scanlineProcessor;
        this.animationControl = controller;
        Bitmap frameBitmap = loadOnePxBitmap(resources);
        // Scaling the one-pixel resource image up to the header's width and height, without
        // filtering, gives the full-size canvas that all frames are composed onto.
        frameBitmap = Bitmap.createScaledBitmap(frameBitmap, this.header.width, this.header.height, false);

        this.canvasBitmap = frameBitmap;
        this.canvas = new Canvas(this.canvasBitmap);
        this.frames = new ArrayList<FrameEntry>(controller.numFrames);

        this.paint = new Paint();
        // SRC mode copies source pixels, alpha included, over the destination instead of blending
        // them; it serves blend op 0 and the restoring of saved regions.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Static cache shared by all instances; once a decode succeeds, later calls reuse that bitmap.
     */
    static Bitmap onePxBitmap;

    public static Bitmap loadOnePxBitmap(Resources resources) {
        if (null == onePxBitmap) {
            onePxBitmap = BitmapFactory.decodeResource(resources, R.drawable.onepxtransparent);
        }
        return onePxBitmap;
    }


    /**
     * Construct an AnimationDrawable based on the drawn bitmap frames.
     */
    public AnimationDrawable buildDrawable() {
        // A finite play count becomes a one-shot drawable with the frames unrolled numPlays times,
        // e.g. 4 frames and numPlays 3 give 12 entries; an endless loop keeps one pass and lets
        // AnimationDrawable repeat it.
        final boolean isOneShot = !animationControl.loopForever();
        final int numLoops = isOneShot ? animationControl.numPlays : 1;

        final AnimationDrawable builtFrames = new AnimationDrawable();
        builtFrames.setOneShot(isOneShot);

        for (int loop = 0; loop < numLoops; loop++) {
            for (FrameEntry eachFrame : this.frames) {
                builtFrames.addFrame(eachFrame.drawable,
                        eachFrame.control.getDelayMilliseconds() * this.delayMultiplier);
            }
        }

        return builtFrames;
    }

    public Argb8888ScanlineProcessor beginFrame(PngFrameControl frameControl) {
        this.frameControl = frameControl;

        // The returned processor is set up for this frame's own size through header.adjustFor,
        // since a frame can be smaller than the full image.
        return this.scanlineProcessor.cloneWithSharedBitmap(this.header.adjustFor(frameControl));
    }

    public void drawFrame(Argb8888Bitmap frameBitmap) {
        Bitmap bitmapImage = PngDecoder.toBitmap(frameBitmap);

        final boolean isPartialFrame = frameControl.height != header.height
                || frameControl.width != header.width;

        Bitmap restoreTo = null;
        // dispose op 2: the frame area goes back to its previous content afterwards
        if (2 == frameControl.disposeOp) {
            restoreTo = Bitmap.createBitmap(this.canvasBitmap, frameControl.xOffset, frameControl.yOffset,
                    frameControl.width, frameControl.height);
        }

        // blend op 0: the frame replaces the area instead of being blended over it
        final Paint blendPaint = 0 == frameControl.blendOp ? paint : null;

        canvas.drawBitmap(bitmapImage, frameControl.xOffset, frameControl.yOffset, blendPaint);

        // The snapshot is a copy because the canvas bitmap keeps changing as later frames and
        // dispose ops are drawn onto it.
        Bitmap copyOfRedered = this.canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Drawable frameDrawable = new BitmapDrawable(resources, copyOfRedered);

        this.frames.add(new FrameEntry(frameControl, frameDrawable));
        
        // Disposal runs after the snapshot, so it only changes what the next frame is drawn over,
        // never the frame just recorded.
        switch (frameControl.disposeOp) {
            case 1:
                // Clears only the frame region to transparent.
                canvas.save();
                canvas.clipRect(frameControl.xOffset, frameControl.yOffset,
                        frameControl.xOffset + frameControl.width, frameControl.yOffset + frameControl.height);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.restore();
                break;
            case 2:
                if (null != restoreTo) {
                    final Paint usePaint = paint;
                    // The SRC paint puts the saved pixels back exactly, and then the temporary
                    // copy is freed.
                    canvas.drawBitmap(restoreTo, frameControl.xOffset, frameControl.yOffset, usePaint);
                    restoreTo.recycle();
                } else {
                    System.out.println("  Huh, no previous?");
                }
            default:
                break;
        }

        // Cleared so that each drawFrame needs a preceding beginFrame.
        frameControl = null;
    }

    /**
     * Pair of PNG frame data and built Drawable
     */
    public static class FrameEntry {
        /**
         * Kept so that buildDrawable can read the frame's delay.
         */
        public final PngFrameControl control;
        public final Drawable drawable;

        public FrameEntry(PngFrameControl control, Drawable drawable) {
            this.control = control;
            this.drawable = drawable;
        }
    }
}
