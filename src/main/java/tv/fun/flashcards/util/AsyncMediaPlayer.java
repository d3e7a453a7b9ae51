/*
 * Plays audio like AudioPlayer, but prepares the MediaPlayer asynchronously and starts playback
 * from the prepared callback.
 */
package tv.fun.flashcards.util;

import android.media.MediaPlayer;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AsyncMediaPlayer extends AudioPlayer {
    AsyncMediaPlayer(){
        super();
        // prepareAsync returns before the source is ready, so playback starts here once
        // preparation finishes.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
    }
    @Override
    protected void prepareAndStart() {
        try {
            mediaPlayer.prepareAsync();
        }catch (Exception e){
            // If prepareAsync throws, the listener, when one is set, receives event code 1 and the
            // stack trace is printed.
            if (listener!=null){
                listener.onPlaybackEvent(1);
            }
            ThrowableExtension.printStackTrace(e);
        }
    }
}
