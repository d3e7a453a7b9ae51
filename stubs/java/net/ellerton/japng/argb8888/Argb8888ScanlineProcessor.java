// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// inflates one image's zlib data, undoes the row filters and writes ARGB pixels into its bitmap
// (non-interlaced; colour types 0, 2, 3, 4, 6; 16-bit samples keep their high byte).
package net.ellerton.japng.argb8888;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

import net.ellerton.japng.chunks.PngHeader;
import net.ellerton.japng.error.PngException;

/**
 * Decodes a whole image in one call: processImage inflates all of the zlib data, undoes each row's
 * PNG filter against the previous row, and writes one ARGB int per pixel into the shared bitmap's
 * pixel array, row by row at the header's width. It throws PngException for any interlace method
 * other than 0, although the PNG standard also defines Adam7 (method 1), and when the inflated
 * data is shorter than the rows need. Sixteen-bit samples keep only their high byte, and a palette
 * index past the palette gives a pixel of 0.
 */
public class Argb8888ScanlineProcessor {
    private final PngHeader header;
    private final Argb8888Bitmap bitmap;

    public Argb8888ScanlineProcessor(PngHeader header, Argb8888Bitmap bitmap) {
        this.header = header;
        this.bitmap = bitmap;
    }

    public Argb8888Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A processor for an image of the given header (a frame) writing over the same pixel array.
     */
    public Argb8888ScanlineProcessor cloneWithSharedBitmap(PngHeader header) {
        return new Argb8888ScanlineProcessor(header, bitmap.makeView(header.width, header.height));
    }

    public void processImage(byte[] zlibData) throws PngException {
        if (header.interlaceMethod != 0) {
            throw new PngException("interlaced PNG not supported");
        }
        int channels;
        switch (header.colourType) {
            case 0: case 3: channels = 1; break;
            case 2: channels = 3; break;
            case 4: channels = 2; break;
            case 6: channels = 4; break;
            default: throw new PngException("bad colour type " + header.colourType);
        }
        int bitsPerPixel = channels * header.bitDepth;
        int bpp = Math.max(1, bitsPerPixel / 8);
        int rowBytes = (header.width * bitsPerPixel + 7) / 8;
        byte[] raw = inflate(zlibData);
        if (raw.length < (rowBytes + 1) * header.height) {
            throw new PngException("image data too short");
        }
        byte[] prev = new byte[rowBytes];
        byte[] row = new byte[rowBytes];
        int[] pixels = bitmap.getPixelArray();
        for (int y = 0; y < header.height; y++) {
            int pos = y * (rowBytes + 1);
            int filter = raw[pos];
            System.arraycopy(raw, pos + 1, row, 0, rowBytes);
            unfilter(filter, row, prev, bpp);
            for (int x = 0; x < header.width; x++) {
                pixels[y * header.width + x] = pixel(row, x, channels);
            }
            byte[] t = prev;
            prev = row;
            row = t;
        }
    }

    private static byte[] inflate(byte[] data) throws PngException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            throw new PngException("bad image data: " + e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static void unfilter(int filter, byte[] row, byte[] prev, int bpp) throws PngException {
        for (int i = 0; i < row.length; i++) {
            int a = i >= bpp ? row[i - bpp] & 0xff : 0;
            int b = prev[i] & 0xff;
            int c = i >= bpp ? prev[i - bpp] & 0xff : 0;
            int add;
            switch (filter) {
                case 0: add = 0; break;
                case 1: add = a; break;
                case 2: add = b; break;
                case 3: add = (a + b) >> 1; break;
                case 4:
                    int p = a + b - c;
                    int pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
                    add = (pa <= pb && pa <= pc) ? a : (pb <= pc ? b : c);
                    break;
                default: throw new PngException("bad filter " + filter);
            }
            row[i] = (byte) (row[i] + add);
        }
    }

    private int sample(byte[] row, int index) {
        int depth = header.bitDepth;
        if (depth == 8) {
            return row[index] & 0xff;
        }
        if (depth == 16) {
            return row[index * 2] & 0xff;
        }
        int bit = index * depth;
        int value = ((row[bit / 8] & 0xff) >> (8 - depth - bit % 8)) & ((1 << depth) - 1);
        return header.colourType == 3 ? value : value * 255 / ((1 << depth) - 1);
    }

    private int pixel(byte[] row, int x, int channels) {
        int i = x * channels;
        switch (header.colourType) {
            case 0: {
                int g = sample(row, i);
                int a = g == header.transparentKey ? 0 : 0xff;
                return (a << 24) | (g << 16) | (g << 8) | g;
            }
            case 2: {
                int r = sample(row, i), g = sample(row, i + 1), b = sample(row, i + 2);
                int rgb = (r << 16) | (g << 8) | b;
                return (rgb == header.transparentKey ? 0 : 0xff000000) | rgb;
            }
            case 3: {
                int index = sample(row, i);
                int[] palette = header.palette;
                return palette != null && index < palette.length ? palette[index] : 0;
            }
            case 4: {
                int g = sample(row, i);
                return (sample(row, i + 1) << 24) | (g << 16) | (g << 8) | g;
            }
            default:
                return (sample(row, i + 3) << 24) | (sample(row, i) << 16) | (sample(row, i + 1) << 8) | sample(row, i + 2);
        }
    }
}
