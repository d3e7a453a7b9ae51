/*
 * Decodes a PNG or APNG stream into a Drawable through ApngDirector, and converts the decoder's
 * ARGB pixel buffers into Android bitmaps.
 */
package tv.fun.flashcards.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import net.ellerton.japng.argb8888.Argb8888Bitmap;
import net.ellerton.japng.argb8888.Argb8888Processor;
import net.ellerton.japng.error.PngException;
import net.ellerton.japng.reader.DefaultPngChunkReader;
import net.ellerton.japng.reader.PngReadHelper;

public class PngDecoder {


    public static Bitmap toBitmap(Argb8888Bitmap argb8888Bitmap) {
        int[] pixels = argb8888Bitmap.getPixelArray();
        // An offset of 0 and a stride equal to the width mean the int array is read as tightly
        // packed rows, with one int per ARGB pixel.
        return Bitmap.createBitmap(pixels, 0, argb8888Bitmap.width, argb8888Bitmap.width, argb8888Bitmap.height,
                Bitmap.Config.ARGB_8888);
    }

    public static Drawable decodeDrawable(Context context, InputStream is) throws PngException {
        Argb8888Processor processor = new Argb8888Processor(new ApngDirector(context));
        // The cast holds because ApngDirector's result is an AnimationDrawable, a BitmapDrawable
        // or null.
        return (Drawable) PngReadHelper.read(is, new DefaultPngChunkReader<Drawable>(processor));
    }
}
