// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// the scanline buffer handed to a director with the header; decoding keeps its rows itself.
package net.ellerton.japng;

public class PngScanlineBuffer {
}
