/*
 * Reads an Android system property through reflection on android.os.SystemProperties, passing
 * "unknown" as the fallback.
 */
package com.obrilor.sdk.util2;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class SystemPropertyUtils {
	public static String getSystemProperty(String key){
		// A single space is returned if reflection fails; any Throwable is swallowed.
		String value = " ";  
		try {  
			try {  
				Class<?> c = Class.forName("android.os.SystemProperties");  
				Method get = c.getDeclaredMethod("get", String.class, String.class);  
				value = (String) get.invoke(null, key, "unknown");  
			} catch (Exception e) {  
				ThrowableExtension.printStackTrace(e);
			}  
		} catch (Throwable e) {  
		}
		
		return value;
	}
}
