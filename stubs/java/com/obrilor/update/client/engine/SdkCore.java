// Stand-in for the device-statistics engine of the account SDK's usage report (a vendor SDK no
// registry serves): it keeps the application context for AppContext and logs what it is told.
package com.obrilor.update.client.engine;

import android.content.Context;
import android.util.Log;

import com.obrilor.update.util.AppContext;

public final class SdkCore {
    private static final SdkCore INSTANCE = new SdkCore();

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public static void configure(Class<?> module, String key, String type, int flags) {
        Log.d("SdkCore", "configure " + module.getSimpleName() + " type " + type);
    }

    public void start(Context context, int appId, String channel, String udid) {
        AppContext.set(context.getApplicationContext());
        Log.d("SdkCore", "start app " + appId + " udid " + udid);
    }

    public void stop() {
        Log.d("SdkCore", "stop");
    }
}
