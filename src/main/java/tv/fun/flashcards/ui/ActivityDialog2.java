/*
 * Loads an image from a URL and decodes it on a background thread into a Drawable that is handed
 * to the registered listener. When PayLenovo.isMe() is true, the file is cached in the app cache
 * directory and downloaded on a plain thread. Otherwise Glide downloads it to a file and calls
 * back. Both paths end in showImage, which runs one ShowTask per instance. The listener must be
 * set before decoding finishes, because ShowTask calls it from its worker thread.
 */
package tv.fun.flashcards.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import tv.fun.flashcards.a.PngDecoder;
import tv.fun.flashcards.util.HttpUtil;
import tv.fun.flashcards.util.Md5Util;
import tv.fun.flashcards.util.SharedPrefs;
import tv.fun.flashcards.memory.FileLoader;
import tv.fun.flashcards.paysdk.sdks.PayLenovo;

public class ActivityDialog2 {

    /**
     * Holds the most recently decoded image, written from the ShowTask worker thread.
     */
    Drawable currentDrawable;
    private String tag = "ActivityDialog";
    private FileLoader fileLoader = null;
    private DrawableListener listener;
    /**
     * Set once by the first showImage call and never cleared, so at most one decode runs per
     * instance.
     */
    private AsyncTask<String, Void, Void> showTask = null;
    private SimpleTarget<File> downloadTarget = null;

    public interface DrawableListener {
        void onDrawableReady(Drawable gif);
    }

    public void setListener(DrawableListener listener) {
        this.listener = listener;
    }

    private boolean isLenovo(){
        return PayLenovo.isMe();
    }
    /*
    根据url下载图片，并显示
     */
    public void downloadAndShow(String url) {
        Log.d(tag, "downloadAndShow url:" + url);
        if (url == null) return;

        if(isLenovo()){
            loadLenovoImage(url);
        }
        else{
            // Created lazily and reused, so repeated calls share one Glide target.
            if (downloadTarget == null) {
                downloadTarget = new SimpleTarget<File>() {

                    @Override
                    public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                        Log.d(tag, "onResourceReady..");
                        showImage(file);
                    }

                };
            }
            Glide.with(FunApplication.getAppContext())
                    .load(url)
                    .downloadOnly(downloadTarget);
        }
    }

    private void loadLenovoImage(final String url){
        Log.d(tag,"forLenovo..url:"+url);
        // The cache name is this prefix plus the MD5 of the URL, so each URL maps to its own file
        // and a repeated URL reuses it without downloading.
        String path = FunApplication.getAppContext().getCacheDir().getPath()+"/activity_lenovo_";
        final String cachePath = path+Md5Util.md5(url);
        // Runs before the existence check, so a file recorded for a different earlier URL is
        // removed before this URL's file is looked up.
        deleteStaleCache(url);
        final File file = new File(cachePath);
        if(file.exists()){
           showImage(file);
        }
        else{
           Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                   if(!HttpUtil.downloadFile(url,file)){
                       showImage(file);
                       // Recording the URL and path lets a later deleteStaleCache call with a
                       // different URL find and delete this file.
                       SharedPrefs.INSTANCE.putString(SharedPrefs.LABEL_OLD_ACTIVITY_URL,url);
                       SharedPrefs.INSTANCE.putString(SharedPrefs.LABEL_OLD_IMG_NAME,cachePath);
                   }
                }
            });
            t.start();
        }
    }

    private void deleteStaleCache(String url){
       String oldUrl = SharedPrefs.INSTANCE.getString(SharedPrefs.LABEL_OLD_ACTIVITY_URL);
       String oldPath = SharedPrefs.INSTANCE.getString(SharedPrefs.LABEL_OLD_IMG_NAME);
       File oldFile = null;
       if(oldPath != null) oldFile = new File(oldPath);
       // The match ignores case and is null-safe on oldUrl. With stored URL A and new URL B, the
       // old file is deleted. With no stored URL but a stored existing path, it is deleted as
       // well.
       if(!url.equalsIgnoreCase(oldUrl) && oldFile != null && oldFile.exists()){
           oldFile.delete();
       }
    }

    public void showImage(File file) {
        // Any call after the first, including one for a new URL, only logs and returns.
        if (showTask == null) {
            Log.d(tag, "new ShowTask");
            showTask = new ShowTask();
            showTask.execute(file.getAbsolutePath());
        } else {
            Log.d(tag, "ShowTask already running,return");
        }
    }

    class ShowTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... filePath) {
            Log.d(tag, "ShowTask, doInBackground");

            String path = filePath[0];
            if (path == null) {
                Log.d(tag, "filePath is null return");
                return null;
            }

            File file = new File(path);
            if (!file.exists()) {
                Log.d(tag, "error,file is not exist:" + path);
                return null;
            }

            //从文件中取出 图片类型 和 图片的长宽
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header (width, height, MIME type) without allocating pixels. If the
            // format is unrecognised, outMimeType is null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth;
            int h = options.outHeight;
            String type = options.outMimeType;
            Log.d(tag, "image type:" + type + "w:" + w + " h:" + h);

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);

                // A null type throws NullPointerException here, which the generic catch below
                // logs.
                if (type.contains("png")) {
                    currentDrawable = PngDecoder.decodeDrawable(FunApplication.getAppContext(), fileInputStream);
                    // This runs on the AsyncTask worker thread, not the UI thread. A null listener
                    // throws, and the exception is caught below.
                    listener.onDrawableReady(currentDrawable);

                } else {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of 4, with no alpha. For example, a
                    // 1920x1080 image takes about 4 MB instead of 8 MB.
                    options2.inPreferredConfig = Bitmap.Config.RGB_565;
                    currentDrawable = Drawable.createFromResourceStream(FunApplication.getAppContext().getResources(), null,
                            fileInputStream, "a", options2);
                    listener.onDrawableReady(currentDrawable);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether decoding succeeds or throws.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }
    }
}
