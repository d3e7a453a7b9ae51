/*
 * Reads an Android system property by reflection on SystemProperties.get(String, String), so a
 * property that is not set yields "unknown". Any failure, including a Throwable that is not an
 * Exception, returns a one-space string, because the return in finally replaces whatever was
 * thrown.
 */
package tv.fun.flashcards.common.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

/**
 * 获取系统属性值
 */

public class SystemPropertyUtil2 {
    public static String getSystemProperty(String name){
        String sSystemProperty=" ";
        try {
            Class<?> clsSystemProperties = Class.forName("android.os.SystemProperties");
            Method methodName = clsSystemProperties.getDeclaredMethod("get", new Class[] { String.class, String.class});
            Object value = methodName.invoke(null, new Object[]{name,"unknown" });
            sSystemProperty = (String )value ;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Throwable e){
            // 其他错误同样返回默认值
        } finally {
            return sSystemProperty;
        }
    }
}
