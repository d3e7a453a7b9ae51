/*
 * Decodes a raw resource into a Bitmap and uses lower-memory decode options on low-end devices.
 */
package tv.fun.children.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import tv.fun.flashcards.common.utils.DeviceInfo;

public final class BitmapUtils {
    /**
     * Attribute ids for a uniform radius followed by the four corner radii, in that order.
     */
    private static final int[] ROUND_ATTRS = new int[]{
            android.R.attr.radius,
            android.R.attr.topLeftRadius,
            android.R.attr.topRightRadius,
            android.R.attr.bottomLeftRadius,
            android.R.attr.bottomRightRadius
    };

    public static Bitmap loadBitmap(Context context, int resid) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of the default ARGB_8888, so a
        // 1920x1080 image needs about 4 MB instead of 8 MB; transparency is lost.
        if (DeviceInfo.isLowEndDevice()) {
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
        }
        InputStream is = context.getResources().openRawResource(resid);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
