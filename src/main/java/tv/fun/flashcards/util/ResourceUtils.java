/*
 * Looks up resources through the application instance: dimensions as pixel sizes, decoded bitmaps,
 * and resource ids found by name and type in this app's package.
 */
package tv.fun.flashcards.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import tv.fun.flashcards.ui.FunApplication;

public class ResourceUtils {

    public static int getPixelSize(int id) {
        return getPixelSize(FunApplication.getInstance().getResources(), id);
    }

    public static int getPixelSize(Resources res, int id) {
        return res.getDimensionPixelSize(id);
    }

    public static Bitmap decodeBitmap(int id) {
        return BitmapFactory.decodeResource(FunApplication.getInstance().getResources(), id);
    }

    public static int getDrawableId(String resourceName){
        return getResourceId(resourceName, "drawable");
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists, so callers must
     * check the id before using it.
     */
    public static int getResourceId(String resourceName, String type) {
        return FunApplication.getInstance().getResources().getIdentifier(resourceName, type, FunApplication.getInstance().getPackageName());
    }
}
