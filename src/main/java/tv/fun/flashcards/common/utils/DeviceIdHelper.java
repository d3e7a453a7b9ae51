package tv.fun.flashcards.common.utils;

import com.obrilor.sdk.api.FunSdkHelper;

import tv.fun.flashcards.res.AppConfig;

/**
 * 通过funsdk获取设备id
 */

public class DeviceIdHelper {

    /**
     * Makes the same call as AppInfo.getDeviceId, with the context held by AppConfig.
     */
    public static String getDeviceId(){
        return FunSdkHelper.getInstance().getDeviceId(AppConfig.getInstance().getContext());
    }
    
}
