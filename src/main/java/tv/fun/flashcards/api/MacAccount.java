/*
 * Supplies an account id and token from one of two sources, chosen by DeviceUtil2.isFunChannel.
 * When it is true, the values come from a content provider query and are cached in this enum
 * singleton. Otherwise each call is passed to LoginHelper. The cache fills lazily, so the first
 * getter call on that branch runs the query.
 */
package tv.fun.flashcards.api;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import tv.fun.flashcards.AccountUris;
import tv.fun.flashcards.c.LoginHelper;
import tv.fun.flashcards.util.DeviceUtil2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public enum MacAccount {
    INSTANCE;

    private String macAccountId;
    private String macAccountToken;

    public String getAccountId(Context context) {
        if (DeviceUtil2.isFunChannel()) {
            if (TextUtils.isEmpty(macAccountId)) {
                loadFromProvider(context);
            }
            return macAccountId;
        } else {
            return LoginHelper.INSTANCE.getAccountId();
        }
    }

    public String getAccountToken(Context context) {
        if (DeviceUtil2.isFunChannel()) {
            if (TextUtils.isEmpty(macAccountToken)) {
                loadFromProvider(context);
            }
            return macAccountToken;
        } else {
            return LoginHelper.INSTANCE.getToken();
        }
    }

    /**
     * Reads only the first row, with the id at column 0 and the token at column 1 as ordered in
     * the projection. A null cursor, an empty result or an exception leaves both fields as they
     * were, so the getters return null at first and query again on the next call.
     */
    private void loadFromProvider(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(AccountUris.accountUri,
                            new String[]{"obrilor_userid", "obrilor_token"},
                            null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                macAccountId = cursor.getString(0);
                macAccountToken = cursor.getString(1);
            }
        } catch (Exception ae) {
            ThrowableExtension.printStackTrace(ae);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
