// Stand-in for the Xiaomi statistics SDK (not served by any registry): it records nothing.
package tv.fun.flashcards.paysdk.sdks;

import android.content.Context;

public class MiStatistic {

    public static void init() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause() {
    }
}
