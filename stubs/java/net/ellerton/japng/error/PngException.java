// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// thrown for a stream that is not a PNG this stand-in can decode.
package net.ellerton.japng.error;

public class PngException extends Exception {
    public PngException(String message) {
        super(message);
    }
}
