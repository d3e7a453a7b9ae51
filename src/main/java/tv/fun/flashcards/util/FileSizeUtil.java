/*
 * Measures a file or a whole directory tree in bytes and converts the total into bytes, KB, MB or
 * GB with two decimals, and empties directory trees of their files. getFileSize dispatches to
 * recursive directory summing or to a single-file read and then hands the byte count to formatSize
 * for unit conversion. clearDirectory walks the tree deleting files while keeping the directories
 * themselves.
 */
package tv.fun.flashcards.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FileSizeUtil {

    private final static String tag = "i";

    /**
     * 获取文件指定文件的大小
     */
    public static double getFileSize(String path, int sizeType) {
        File file = new File(path);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getDirectoryLength(file);
            } else {
                blockSize = getSingleFileLength(file);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.v(tag, "获取文件大小失败!");
        }
        // An exception while measuring leaves blockSize at 0, so the caller receives 0.0 rather
        // than an error.
        return formatSize(blockSize, sizeType);
    }

    private static long getSingleFileLength(File file) throws Exception {
        long availableLength = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The length is taken from FileInputStream.available on a freshly opened stream,
                // and the stream is closed in finally even if that call throws.
                availableLength = fis.available();
            } finally {
                fis.close();
            }
        } else {
            // A path that does not exist is created as an empty file and reported as 0 bytes.
            file.createNewFile();
            Log.v(tag, "获取文件大小不存在!");
        }
        return availableLength;
    }

    /**
     * 获取目录下所有文件大小
     */
    private static long getDirectoryLength(File dir) throws Exception {
        long dirLength = 0;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                dirLength += getDirectoryLength(files[i]);
            } else {
                dirLength += getSingleFileLength(files[i]);
            }
        }
        return dirLength;
    }

    /**
     * 转换文件大小
     */

    private static double formatSize(long size, int sizeType) {
        // Locale.US fixes the decimal point so Double.valueOf can parse the formatted text; for
        // example 1536 bytes with sizeType 2 gives 1.5, formatted as "1.50" and parsed back to
        // 1.5.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double fileLen = 0.00;
        // sizeType 1 to 4 selects bytes, KB, MB or GB using powers of 1024; any other value leaves
        // the result at 0.0.
        switch (sizeType) {
            case 1:
                fileLen = Double.valueOf(df.format((double) size));
                break;
            case 2:
                fileLen = Double.valueOf(df.format((double) size / 1024));
                break;
            case 3:
                fileLen = Double.valueOf(df.format((double) size / 1048576));
                break;
            case 4:
                fileLen = Double.valueOf(df.format((double) size / 1073741824));
                break;
        }
        return fileLen;

    }

    /**
     * 清空目录
     */
    public static void clearDirectory(String path) {
        clearDirectoryContents(new File(path));
    }

    /**
     * 清空目录内容
     */
    private static void clearDirectoryContents(File dir) {
        if (dir == null || !dir.isDirectory() || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            // Only plain files are deleted; subdirectories are emptied recursively but left in
            // place.
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                clearDirectoryContents(file);
            }
        }
    }
}
