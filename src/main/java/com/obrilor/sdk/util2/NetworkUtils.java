/*
 * Reports whether an active network exists and is available, returning false or null instead of
 * throwing.
 */
package com.obrilor.sdk.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NetworkUtils { 

	public static boolean isNetworkAvailable(Context context) {       
		if(context != null){
			final NetworkInfo info = getActiveNetworkInfo(context);
			return info != null && info.isAvailable();
		}else{
			return false;
		}
	}
	
	
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo info = null;
		// Any exception while reaching ConnectivityManager, such as one from a null context, is
		// printed and turned into a null result.
		try{
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(cm != null){
	        	info = cm.getActiveNetworkInfo();
	        }
		}catch(Exception e){
      ThrowableExtension.printStackTrace(e);
			return null;
		}
		
		return info;
    }
}
