/*
 * Reads an Android system property by calling the hidden SystemProperties.get(key, default)
 * through reflection. An unset property yields "unknown", and a failing reflective call yields a
 * single space.
 */
package tv.fun.flashcards.paysdk.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class SystemPropertyUtil {
    public static String getSystemProperty(String key){
        try{
            Class<?> clazz =Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get",String.class,String.class);
            return (String) getMethod.invoke(clazz.newInstance(), key, "unknown");
        }catch(Exception e){
            // The stack trace is printed and control falls through to the single-space return
            // below.
            ThrowableExtension.printStackTrace(e);
        }catch (Throwable t){
            return " ";
        }
        return " ";
    }
}
