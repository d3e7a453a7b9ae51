/*
 * Utils.copyIconFont2FileDir runs on every call, but the Typeface is built from iconfont.ttf in
 * the files directory only while frontType is null, and is then reused.
 */
package com.obrilor.sdk.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

public class TypefaceUtil {

    public static Typeface frontType = null;

    public static final String TP_DEL = "\ue7f4";
    public static final String TP_COMFIRM_DLG_ALERT = "\ue6fc";

    public static Typeface getFont(Context context) {
        Utils.copyIconFont2FileDir(context);
        if (frontType == null) {
            frontType = Typeface.createFromFile(new File(context.getFilesDir(), "iconfont.ttf"));
        }

        return frontType;
    }
}
