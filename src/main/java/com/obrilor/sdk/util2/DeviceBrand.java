/*
 * Looks up the device brand in a content provider by matching the build model and two screen
 * system properties, and keeps the first brand found in a static field for later calls.
 */
package com.obrilor.sdk.util2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obrilor.sdk.api.FunSdkHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DeviceBrand {

	private static String cachedBrand = null;
	
	//获取品牌信息
	public static String getBrand(Context mContext){
		// Only a found brand is cached; null cursors, empty results and exceptions leave
		// cachedBrand null, so the query runs again on the next call.
		if(cachedBrand != null){
			return cachedBrand;
		}
		Cursor cursor = null;
		try {
			final String nd_AUTH = "model";
			final String path = "device_info";
			String pel_model = android.os.Build.MODEL;
			String panel_model = SystemPropertyUtils.getSystemProperty("ro.product.screen.model");
			String panel_class = SystemPropertyUtils.getSystemProperty("ro.product.screen.artmodel");
			final Uri uri = Uri.parse("content://" + nd_AUTH + "/" + path);
			String selection = CTabData.FIELD_DEVICE_MODEL + "= ? and " +
					CTabData.FIELD_PANEL_MODEL + " = ? and " +
					CTabData.FIELD_PANEL_CLASS + " = ? ";
			
			cursor = mContext.getContentResolver().query(
					uri,
					new String[]{CTabData.FIELD_BRAND},
					selection,
					new String[]{pel_model, panel_model, panel_class}, 
					null);
			
			if(cursor == null){
				return cachedBrand;
			}
			
			if(cursor.moveToFirst()){
				cachedBrand = cursor.getString(cursor.getColumnIndex(CTabData.FIELD_BRAND));
			}
			return cachedBrand;
		} catch (Exception e) {
			// In this branch a debug build gets the literal "obrilor" without it being cached;
			// otherwise cachedBrand is returned.
			ThrowableExtension.printStackTrace(e);
			//进行DEBUG的检测， 当DEBUG状态时， 默认本机为funshion
			if(FunSdkHelper.getInstance().testIsDebug()){
				Log.i("DeviceUtil", "testIsDebug() is true, return brand = obrilor.");
				return "obrilor";
			}
			return cachedBrand;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Column names used both in the selection and in the projection of the query.
	 */
	private final static class CTabData {
		protected static final String FIELD_BRAND = "brand";
		protected static final String FIELD_DEVICE_MODEL = "device_model";
		protected static final String FIELD_PANEL_MODEL = "panel_model";
		protected static final String FIELD_PANEL_CLASS = "panel_class";
	}
}
