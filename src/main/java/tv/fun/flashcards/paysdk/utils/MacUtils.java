/*
 * Returns the device identifier reported by FunSdkHelper for the application context as the value
 * callers use for a MAC address; getMac only delegates to getLocalEthMacAddress.
 */
package tv.fun.flashcards.paysdk.utils;

import com.obrilor.sdk.api.FunSdkHelper;

import tv.fun.flashcards.paysdk.FunApplication;

public class MacUtils {
    public static String getMac(){
        return getLocalEthMacAddress();
    }
    /**
     * Get Ethernet mac
     */
    public static String getLocalEthMacAddress() {
        return FunSdkHelper.getInstance().getDeviceId(FunApplication.getContext());
    }
}
