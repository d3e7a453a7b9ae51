package tv.fun.com.funnet.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Opens the file for reading, or returns null when it can't be opened.
     */
    public static InputStream readFile(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }
}
