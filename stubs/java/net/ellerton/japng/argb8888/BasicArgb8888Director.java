// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// the callbacks through which Argb8888Processor hands a decoded image and its frames on.
package net.ellerton.japng.argb8888;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngException;

public abstract class BasicArgb8888Director {
    protected Argb8888ScanlineProcessor scanlineProcessor;

    public abstract Object getResult();

    public abstract void receiveHeader(PngHeader header, PngScanlineBuffer scanlineBuffer) throws PngException;

    public abstract boolean wantAnimationFrames();

    public abstract boolean wantDefaultImage();

    public abstract Argb8888ScanlineProcessor beforeDefaultImage();

    public abstract void receiveDefaultImage(Argb8888Bitmap bitmap);

    public abstract void receiveAnimationControl(PngAnimationControl animationControl);

    public abstract Argb8888ScanlineProcessor receiveFrameControl(PngFrameControl frameControl);

    public abstract void receiveFrameImage(Argb8888Bitmap bitmap);
}
