package tv.fun.flashcards.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import tv.fun.flashcards.ui.FunApplication;

public class ResourceUtils {

    public static int getPixelSize(int id) {
        return getPixelSize(FunApplication.getInstance().getResources(), id);
    }

    /**
     * Rounds to whole pixels, and a non-zero dimension gives at least 1.
     */
    public static int getPixelSize(Resources res, int id) {
        return res.getDimensionPixelSize(id);
    }

    /**
     * Returns null if the resource can't be decoded.
     */
    public static Bitmap decodeBitmap(int id) {
        return BitmapFactory.decodeResource(FunApplication.getInstance().getResources(), id);
    }
}
