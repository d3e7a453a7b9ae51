/*
 * Supplies the current account id and token. When DeviceUtil.isFunsionChannel() is true, both are
 * cached in this enum, either pushed in by initMacUserInfoFromOnline or read lazily from the first
 * row of a content provider query. Otherwise both come straight from FunPaySDK. The single
 * INSTANCE holds the shared cache.
 */
package tv.fun.flashcards.paysdk.http;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.flashcards.paysdk.FunConstants;
import tv.fun.flashcards.paysdk.FunPaySDK;
import tv.fun.flashcards.paysdk.utils.DeviceUtil;

public enum UserAccountHelper {
    INSTANCE;       //单例实用方案

    private String macAccountId;
    private String macAccountToken;

    /**
     * Overwrites both cached values directly; a provider read happens later only if one of them is
     * empty.
     */
    public void initMacUserInfoFromOnline(String funId, String token) {
        macAccountId = funId;
        macAccountToken = token;
    }

    public String getMacUserId(Context context) {
        if (DeviceUtil.isFunsionChannel()) {
            // Each getter reloads both fields when its own field is empty, so a missing token also
            // refreshes the id.
            if (TextUtils.isEmpty(macAccountId)) {
                initMacUserInfo(context);
            }
            return macAccountId;
        }
        else {
            return FunPaySDK.getInstance().getAccountId();
        }
    }
    public String getMacUserToken(Context context) {
        if (DeviceUtil.isFunsionChannel()) {
            if (TextUtils.isEmpty(macAccountToken)) {
                initMacUserInfo(context);
            }
            return macAccountToken;
        }
        else {
            return FunPaySDK.getInstance().getToken();
        }
    }

    private void initMacUserInfo(Context context) {
        Cursor cursor = null;
        try {
            // The projection order fixes the column indexes read below: 0 is the user id and 1 is
            // the token.
            cursor=context.getContentResolver().query(FunConstants.URI_HOSTS,
                    new String[] {"obrilor_userid","obrilor_token"} , null, null, null);
            // With a null cursor or no rows, both fields keep their previous values.
            if(cursor!=null && cursor.moveToFirst()){
                macAccountId = cursor.getString(0);
                macAccountToken = cursor.getString(1);
            }
        } catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static class FunAccount {
        public String accountName;
        public String accountId;
        public String token;
        public long time;
        public int type;
    }
}
