/*
 * Glide disk-cache writer that stores one byte array, kept exactly as passed to the constructor,
 * into the target file the cache supplies.
 */
package tv.fun.com.funnet.imageload;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DiskCacheWriter implements DiskCache.Writer {

    private byte[] mByte;

    public DiskCacheWriter(byte[] bytes){
        mByte = bytes;
    }

    /**
     * Returns true only when the whole array was written, flushed and closed. Any exception is
     * printed and yields false, and the finally block closes the stream if it was opened.
     */
    @Override
    public boolean write(@NonNull File target) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(target);
            os.write(mByte);
            os.flush();
            os.close();
            return true;
        } catch(Exception e) {
            ThrowableExtension.printStackTrace(e);
        }finally {
            if(os != null){
                try {
                    os.close();
                } catch (Exception e) {}
            }
        }
        return false;
    }
}
