// Stand-in for the japng APNG decoder library (net.ellerton.japng, not served by any registry):
// ARGB pixels, width*height ints in row order.
package net.ellerton.japng.argb8888;

public class Argb8888Bitmap {
    public final int width;
    public final int height;
    private final int[] array;

    public Argb8888Bitmap(int width, int height) {
        this(new int[width * height], width, height);
    }

    private Argb8888Bitmap(int[] array, int width, int height) {
        this.array = array;
        this.width = width;
        this.height = height;
    }

    public int[] getPixelArray() {
        return array;
    }

    /**
     * A bitmap of another size over the same pixel array (it must be large enough).
     */
    Argb8888Bitmap makeView(int width, int height) {
        return array.length >= width * height ? new Argb8888Bitmap(array, width, height) : new Argb8888Bitmap(width, height);
    }
}
