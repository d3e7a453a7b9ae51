/*
 * Returns the device id that the SDK helper singleton reports for the application instance.
 */
package tv.fun.flashcards.util;

import com.obrilor.sdk.api.FunSdkHelper;

import tv.fun.flashcards.ui.FunApplication;

public class DeviceHelper {
    public static String getDeviceId() {
        return FunSdkHelper.getInstance().getDeviceId(FunApplication.getApplicationInstance());
    }
}
