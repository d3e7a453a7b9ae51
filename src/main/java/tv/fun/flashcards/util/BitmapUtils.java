/*
 * Sizes an in-memory cache at one eighth of the app's heap limit and decodes resource bitmaps
 * scaled down toward a requested size.
 */
package tv.fun.flashcards.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import tv.fun.flashcards.ui.FunApplication;

public class BitmapUtils {
    /**
     * Computed once at class load; later calls return it unchanged.
     */
    private static int cacheSize = getMemoryCacheSize(FunApplication.getInstance());

    /**
     * Example: a 64 MB heap class gives 1024*1024*64/8 = 8388608 bytes. With the large-heap
     * manifest flag on API 11 or newer, the large memory class is used instead.
     */
    public static int getMemoryCacheSize(Context context) {
        if (cacheSize == 0) {
            ActivityManager am = (ActivityManager) FunApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            if (isHoneycombOrNewer() && isLargeHeapEnabled(context)) {
                memoryClass = getLargeHeapSize(am);
            }
            cacheSize = 1024 * 1024 * memoryClass / 8;
        }
        return cacheSize;
    }
    private static boolean isHoneycombOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    @TargetApi(11)
    private static boolean isLargeHeapEnabled(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }
    @TargetApi(11)
    private static int getLargeHeapSize(ActivityManager am) {
        return am.getLargeMemoryClass();
    }




    /**
     * Low-memory devices decode as RGB_565, two bytes per pixel instead of four. The first pass
     * only fills outWidth and outHeight; the second decodes with the computed sample size.
     */
    public static Bitmap decodeSampledBitmap(Context context, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if(DeviceUtil2.isLowMemoryDevice()){
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(context.getResources(), resId, options);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios. Example: a 1000x500 image for
     * 300x300 gives a width ratio of 3 and a height ratio of 2, so the result is 2. Bounds of -1
     * mean the size is unknown, and 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (options.outHeight == -1 || options.outWidth == -1) {
            return 1;
        }
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}
