/*
 * Starts the SdkCore engine once per process under a class-wide lock and registers three modules,
 * then on every call schedules the daily report and calls stop. A device id built through
 * UdidManager is passed to start as its product info.
 */
package com.obrilor.sdk.startup;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.obrilor.device.info.DeviceIds;
import com.obrilor.device.DeviceType;
import com.obrilor.device.UdidManager;
import com.obrilor.update.client.engine.SdkCore;
import com.obrilor.update.util.CommonUtils;
import com.obrilor.update.util.HttpUtils;
import com.obrilor.sdk.internal2.EmptyHolder;
import com.obrilor.sdk.reserved.EmptyMarker;
import com.partner.analytics.module.StatisticModuleB;

public final class SdkInitializer {
    private static boolean sInitialized;

    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE})
    public static void init(@NonNull Context context) {
        synchronized (SdkInitializer.class) {
            // Non-TV devices are always ready; a TV must be connected, otherwise the call does
            // nothing, not even the report.
            if (!isReady(context))
                return;
            if (!sInitialized) {
                SdkCore.getInstance().start(context, 3001002, "", buildProductInfo(context));
                SdkCore.configure(EmptyHolder.class, "", "8", 0);
                SdkCore.configure(StatisticModuleB.class, "", "9", 0);
                SdkCore.configure(EmptyMarker.class, "", "8", 0);
                sInitialized = true;
            }
            // These two run on every call that passes isReady, not only the first.
            ReportScheduler.scheduleReport(context);
            SdkCore.getInstance().stop();
        }
    }

    @NonNull
    @RequiresPermission(allOf = {Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE})
    private static String buildProductInfo(@NonNull Context context) {
        // Uses the same 3001002 code that is passed to start; the app id, MAC and serial come from
        // DeviceIds.
        UdidManager.Config config = new UdidManager.Config(DeviceType.APHONE, 3001002, DeviceIds.AppId.get(context), DeviceIds.Mac.get(context), DeviceIds.Serial.get(context));
        UdidManager.getInstance().init(context, config);
        return UdidManager.getInstance().getUdid();
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private static boolean isReady(@NonNull Context context) {
        return !CommonUtils.isTv() || HttpUtils.isConnected(context);
    }
}
