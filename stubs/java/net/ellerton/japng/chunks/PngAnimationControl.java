// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// the acTL chunk.
package net.ellerton.japng.chunks;

public class PngAnimationControl {
    public final int numFrames;
    public final int numPlays;

    public PngAnimationControl(int numFrames, int numPlays) {
        this.numFrames = numFrames;
        this.numPlays = numPlays;
    }

    public boolean loopForever() {
        return 0 == numPlays;
    }
}
