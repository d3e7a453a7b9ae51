/*
 * Sends a device report from a background executor on TV devices, at most once per 24 hours, using
 * a timestamp kept in SharedPreferences.
 */
package com.obrilor.sdk.startup;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.annotation.WorkerThread;

import com.obrilor.device.info.ReportClient;
import com.obrilor.update.util.AppContext;
import com.obrilor.update.util.AppExecutors;
import com.obrilor.update.util.CommonUtils;

/**
 * 最多每天上报1次
 */
final class ReportScheduler {
    @RequiresPermission(Manifest.permission.INTERNET)
    static void scheduleReport(@NonNull final Context context) {
        // Non-TV devices return here, so no report or timestamp is ever written for them.
        if (!CommonUtils.isTv())
            return;
        AppExecutors.getInstance().executor.execute(new Runnable() {
            @Override
            @RequiresPermission(Manifest.permission.INTERNET)
            public void run() {
                reportIfDue(context);
            }
        });
    }

    @WorkerThread
    @RequiresPermission(Manifest.permission.INTERNET)
    private static void reportIfDue(@NonNull final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE);
        long lastReportMillis = preferences.getLong("SP_REPORT_TIME", 0);
        // 24*60*60*1000 is 86,400,000 ms; with no stored time the default 0 makes the first check
        // pass.
        if (System.currentTimeMillis() - lastReportMillis > 24 * 60 * 60 * 1000) {
            ReportClient.report(context, AppContext.getVersionCodeString(), "", AppContext.getAppName());
            SharedPreferences.Editor editor = preferences.edit();
            // Stored only after report returns, so an exception leaves the old time and the next
            // run tries again.
            editor.putLong("SP_REPORT_TIME", System.currentTimeMillis());
            editor.commit();
        }
    }
}
