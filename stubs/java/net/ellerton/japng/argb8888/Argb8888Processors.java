// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// makes the scanline processor for a header.
package net.ellerton.japng.argb8888;

import net.ellerton.japng.PngScanlineBuffer;
import net.ellerton.japng.chunks.PngHeader;

public class Argb8888Processors {
    public static Argb8888ScanlineProcessor from(PngHeader header, PngScanlineBuffer scanlineBuffer, Argb8888Bitmap bitmap) {
        return new Argb8888ScanlineProcessor(header, bitmap);
    }
}
