/*
 * Provides the icon font typeface, created from iconfont.ttf in the app files directory on first
 * use and then cached in a static field.
 */
package tv.fun.flashcards.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class IconFontLoader {
    public static Typeface iconTypeface =null;
    public static Typeface getIconTypeface(Context context) {
        // copyIconFont runs on every call, including calls where the typeface is already cached.
        AppUtils.copyIconFont(context);
        if(iconTypeface == null) {
            iconTypeface = Typeface.createFromFile(new File(context.getFilesDir(), "iconfont.ttf"));
        }
        return iconTypeface;
    }
}
