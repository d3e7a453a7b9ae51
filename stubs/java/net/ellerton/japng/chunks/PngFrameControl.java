// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// the fcTL chunk.
package net.ellerton.japng.chunks;

public class PngFrameControl {
    public final int sequenceNumber;
    public final int width;
    public final int height;
    public final int xOffset;
    public final int yOffset;
    public final short delayNumerator;
    public final short delayDenominator;
    public final byte disposeOp;
    public final byte blendOp;

    public PngFrameControl(int sequenceNumber, int width, int height, int xOffset, int yOffset,
                           short delayNumerator, short delayDenominator, byte disposeOp, byte blendOp) {
        this.sequenceNumber = sequenceNumber;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.delayNumerator = delayNumerator;
        this.delayDenominator = delayDenominator;
        this.disposeOp = disposeOp;
        this.blendOp = blendOp;
    }

    /**
     * The delay in ms; a denominator of 0 means hundredths of a second (APNG spec).
     */
    public int getDelayMilliseconds() {
        int denominator = delayDenominator == 0 ? 100 : (delayDenominator & 0xffff);
        return (delayNumerator & 0xffff) * 1000 / denominator;
    }
}
