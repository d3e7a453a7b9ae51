// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// hands the parts of a read PNG to its director: header, default image, animation and frames.
package net.ellerton.japng.argb8888;

import java.util.List;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.chunks.PngAnimationControl;
import net.ellerton.japng.chunks.PngFrameControl;
import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngException;

public class Argb8888Processor<T> {
    private final BasicArgb8888Director director;

    public Argb8888Processor(BasicArgb8888Director director) {
        this.director = director;
    }

    /**
     * frameControls[i] goes with frameData[i]; animationControl is null for a plain PNG.
     */
    @SuppressWarnings("unchecked")
    public T process(PngHeader header, byte[] defaultImageData, PngAnimationControl animationControl,
                     List<PngFrameControl> frameControls, List<byte[]> frameData) throws PngException {
        director.receiveHeader(header, new PngScanlineBuffer());
        if (animationControl != null) {
            director.receiveAnimationControl(animationControl);
        }
        if (director.wantDefaultImage()) {
            Argb8888ScanlineProcessor processor = director.beforeDefaultImage();
            processor.processImage(defaultImageData);
            director.receiveDefaultImage(processor.getBitmap());
        }
        if (animationControl != null && director.wantAnimationFrames()) {
            for (int i = 0; i < frameControls.size(); i++) {
                Argb8888ScanlineProcessor processor = director.receiveFrameControl(frameControls.get(i));
                processor.processImage(frameData.get(i));
                director.receiveFrameImage(processor.getBitmap());
            }
        }
        return (T) director.getResult();
    }
}
