/*
 * Static holder for shared layout metrics and lazily created shared resources. The metric fields
 * are public and assigned outside this class; their getters return them as they are, so they read
 * zero until set. Focus drawables and both icon fonts are created on first request and then
 * reused.
 */
package tv.fun.flashcards.widgets;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

import tv.fun.flashcards.ui.FunApplication;

public class ResourceHelper {

    public static int sCellCommonMargin;
    public static int sCellWideMargin;
    public static int sRoundCornerRadius;
    public static int sSquareBaseCellWidth;
    public static int sSquareBaseCellHeight;
    public static int sCellSizeThreshold;
    public static int sGridScrollDelta;
    public static int sVideoTurnPageOffset;

    /**
     * Cache of FocusDrawable instances keyed by resource id, filled by getFocus.
     */
    private static SparseArray<FocusDrawable> sFocus = new SparseArray<FocusDrawable>();
    public static Typeface frontType;
    public static Typeface oldfrontType;

    /**
     * Creates a FocusDrawable for an id on first use with the application's resources, then
     * returns the same instance for later calls with that id.
     */
    public static FocusDrawable getFocus(int resid) {
        FocusDrawable fd = sFocus.get(resid);
        if (fd == null) {
            fd = new FocusDrawable(FunApplication.getInstance().getResources(), resid);
            sFocus.put(resid, fd);
        }
        return fd;
    }

    public static int getSquareBaseCellWidth() {
        return sSquareBaseCellWidth;
    }

    public static int getSquareBaseCellHeight() {
        return sSquareBaseCellHeight;
    }

    public static int getCellCommonMargin() {
        return sCellCommonMargin;
    }

    public static int getCellWideMargin() {
        return sCellWideMargin;
    }

    public static int getRoundCornerRadius() {
        return sRoundCornerRadius;
    }

    /**
     * Loads the fonts/fontello.ttf asset on the first call and keeps it for later calls.
     */
    public static Typeface getOldFont() {
        if (oldfrontType == null) {
            oldfrontType = Typeface.createFromAsset(FunApplication.getInstance().getAssets(), "fonts/fontello.ttf");
        }
        return oldfrontType;
    }

    /**
     * Same lazy loading as getOldFont, but for the font/iconfont.ttf asset.
     */
    public static Typeface getFont() {
        if (frontType == null) {
            frontType = Typeface.createFromAsset(FunApplication.getInstance().getAssets(), "font/iconfont.ttf");
        }
        return frontType;
    }

    /**
     * Returns 1.0 whatever width and height are passed.
     */
    public static float getScaleRatio(int width, int height) {
        return 1.0F;
    }
    
    public static int getGridScrollDelta() {
        return sGridScrollDelta;
    }

    public static int getVideoTurnPageOffset() {
        return sVideoTurnPageOffset;
    }
    
    /**
     * Decodes a raw resource as RGB_565, which uses 2 bytes per pixel and has no alpha, with the
     * purgeable and input-shareable options set.
     */
    public static BitmapDrawable getRawImageDrawable(Resources res, int id) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = res.openRawResource(id);
        Bitmap bm;
        try {
            bm = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            // The stream is closed even if decoding throws, and an error while closing is ignored.
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return new BitmapDrawable(res, bm);
    }
    
}
