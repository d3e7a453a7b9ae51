/*
 * Plays one short sound at a time, from a raw resource or a file path or URL, optionally after a
 * delay, and reports completion, error or stop through a callback. Each play call cancels what
 * came before, stores the callback and posts a message. handleMessage then sets the source on the
 * shared MediaPlayer, and prepareAndStart prepares and starts it on a new thread. The playToken
 * counter is raised on every stop, which lets a stale prepare thread bail out, and stop and
 * prepare both lock on this instance.
 */
package tv.fun.flashcards.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;

import tv.fun.flashcards.memory.FileLoader;
import tv.fun.flashcards.ui.FunApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AudioPlayer {
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    protected PlayerCallback listener;

    private FileLoader fileLoader;


    private Handler handler;

    /**
     * Raised by stopPlayback; a prepare thread does nothing if this no longer matches the value it
     * captured when it was spawned.
     */
    private volatile int playToken;

    // event: 0 = completed, 1 = error, 2 = stopped
    public interface PlayerCallback {
        void onPlaybackEvent(int event);
    }

    public AudioPlayer() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPlaybackEvent(0);
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onPlaybackEvent(1);
                }
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // may be followed by event 0.
                return false;
            }
        });

        fileLoader = FileLoader.getInstance();
        // The no-argument Handler uses the constructing thread's looper, so the player must be
        // built on a looper thread. These messages carry no callback, so they reach this class's
        // handleMessage.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                AudioPlayer.this.handleMessage(msg);
            }
        };
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // raw resource
                int resId = msg.arg1;
                try {
                    AssetFileDescriptor afd = FunApplication.getInstance().getResources().openRawResourceFd(resId);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                    prepareAndStart();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onPlaybackEvent(1);
                    }
                }
                break;
            case 2: // file from disk cache or path/url
                String filePath = (String) msg.obj;

                try {
                    // A cache hit plays through the stream's file descriptor; otherwise the string
                    // goes to MediaPlayer as a path or URL.
                    InputStream inputStream = fileLoader.getInputStreamFromDiskCache(filePath);
                    if (inputStream != null && inputStream instanceof FileInputStream) {
                        FileInputStream fis = (FileInputStream) inputStream;
                        FileDescriptor fileDescriptor = fis.getFD();
                        mediaPlayer.setDataSource(fileDescriptor);
                    } else {
                        mediaPlayer.setDataSource(filePath);
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    prepareAndStart();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onPlaybackEvent(1);
                    }
                }
                break;
        }
    }


    /**
     * Example: a request captures token 3 and cancel then raises it to 4, so the thread sees 3 !=
     * 4 under the lock and returns without preparing.
     */
    protected void prepareAndStart() {
        final int token = playToken;
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (AudioPlayer.this) {
                    if (token != playToken) {
                        return;
                    }
                    try {
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        // Read once into a local because cancel may set the field to null
                        // meanwhile.
                        PlayerCallback callback = listener;
                        if (callback != null) {
                            callback.onPlaybackEvent(1);
                        }
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        };
        thread.start();
    }


    /**
     * Event 2 goes to the listener being replaced. Stop and reset return the player to idle so
     * that a new source can be set.
     */
    private void stopPlayback() {
        if (listener != null) {
            listener.onPlaybackEvent(2);
        }
        synchronized (this) {
            playToken++;
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }

    /**
     * delayTime is in milliseconds; zero or less posts at once. The listener is set after cancel
     * so the stop event reaches the old one.
     */
    public void playRawResource(int resId, int delayTime, PlayerCallback listener) {
        cancel();
        this.listener = listener;
        Message message = new Message();
        message.what = 1;
        message.arg1 = resId;
        if (delayTime > 0) {
            handler.sendMessageDelayed(message, delayTime);
        } else {
            handler.sendMessage(message);
        }
    }

    public void playFile(String url, int delayTime, PlayerCallback listener) {
        cancel();
        this.listener = listener;
        Message message = new Message();
        message.what = 2;
        message.obj = url;
        if (delayTime > 0) {
            handler.sendMessageDelayed(message, delayTime);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Removes queued, possibly delayed, play messages so they never start. Clearing the listener
     * last means a repeat cancel sends no stop event.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        stopPlayback();
        listener = null;
    }

    public void release() {
        if (mediaPlayer != null) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
