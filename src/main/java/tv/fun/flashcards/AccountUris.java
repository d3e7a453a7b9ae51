/*
 * Holds the content provider URI that account data is queried from.
 */
package tv.fun.flashcards;

import android.net.Uri;

public class AccountUris {
    public static final Uri accountUri = Uri.parse("content://com.bestv.ott.contentprovider.AccountProvider/account");
}
