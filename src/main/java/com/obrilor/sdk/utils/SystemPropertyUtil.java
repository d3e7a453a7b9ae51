package com.obrilor.sdk.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class SystemPropertyUtil {

    public static String getSystemProperty(String key) {
        // Returns a single space if reflection fails, and "unknown" when the property is unset.
        String value = " ";
        try {
            // android.os.SystemProperties is hidden, so it is reached through reflection
            Class clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getDeclaredMethod("get",String.class, String.class);
            // get is static, so it is invoked without an instance
            value = (String) getter.invoke(null, key,"unknown");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }catch (Throwable e){

        }
        return value;
    }
}
