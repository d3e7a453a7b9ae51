// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// the IHDR values, plus the palette (PLTE with tRNS alpha) as ARGB and the tRNS key colour.
package net.ellerton.japng.chunks;

public class PngHeader {
    public final int width;
    public final int height;
    public final byte bitDepth;
    public final byte colourType;
    public final byte interlaceMethod;
    public int[] palette;
    public int transparentKey = -1;

    public PngHeader(int width, int height, byte bitDepth, byte colourType, byte interlaceMethod) {
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.colourType = colourType;
        this.interlaceMethod = interlaceMethod;
    }

    /**
     * The same image format at the size of one animation frame.
     */
    public PngHeader adjustFor(PngFrameControl frameControl) {
        PngHeader header = new PngHeader(frameControl.width, frameControl.height, bitDepth, colourType, interlaceMethod);
        header.palette = palette;
        header.transparentKey = transparentKey;
        return header;
    }
}
