// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// reads a whole PNG/APNG stream with the given chunk reader and returns the director's result.
package net.ellerton.japng.reader;

import java.io.InputStream;

import net.ellerton.japng.error.PngException;

public class PngReadHelper {
    public static <T> T read(InputStream is, DefaultPngChunkReader<T> reader) throws PngException {
        return reader.read(is);
    }
}
