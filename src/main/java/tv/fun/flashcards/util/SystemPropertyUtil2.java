/*
 * Reads an Android system property through reflection on android.os.SystemProperties.get(key,
 * default), passing "unknown" as the default for a property that is not set.
 */
package tv.fun.flashcards.util;

import java.lang.reflect.Method;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class SystemPropertyUtil2 {

    public static String getSystemProperty(final String key) {
        try {
            try {
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getDeclaredMethod("get", new Class[]{String.class, String.class});
                // SystemProperties.get is static, so it is invoked without an instance
                return (String) getMethod.invoke(null, new Object[]{key, "unknown"});
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // A reflection failure returns a single-space string, and the outer catch returns
                // the same for any throwable the inner catch does not handle.
                return " ";
            }
        } catch (Throwable t) {
            return " ";
        }
    }
}
