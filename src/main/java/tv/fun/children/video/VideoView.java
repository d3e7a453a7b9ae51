/*
 * SurfaceView that drives a MediaPlayer and implements PlayerControl. setVideoSource stores the
 * URI and headers, rebuilds the player and prepares it asynchronously; onPrepared then applies any
 * pending seek and starts playback, either at once or on the next animation frame. playState
 * tracks what the player is doing, while targetState records what the caller last asked for, and
 * surfaceChanged uses it to resume playback. Seeks requested while the player is not ready are
 * kept in seekPosition and replayed later. When the host context is SchoolActivity, start and
 * pause also update pause counts and pause time on its report record.
 */
package tv.fun.children.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Map;

import tv.fun.children.ui.SchoolActivity;
import tv.fun.flashcards.common.report.ReportAssistant;

/**
 * 基于SurfaceView和MediaPlayer的视频播放控件
 */
public class VideoView extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, Runnable, PlayerControl {
    /**
     * Receives onStart, onPause and onReset as playback starts, pauses and changes source.
     */
    private PlaybackListener controller;
    private final SurfaceHolder surfaceHolder;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    /**
     * Taken from the first player created and given to each later one, so every rebuilt player
     * shares one audio session.
     */
    private int audioSessionId;

    private Uri videoUri;
    private Map<String, String> headers;

    private MediaPlayer mediaPlayer;
    /**
     * Bit set over the KEY_ constants; isLooping reads only the KEY_LOOP bit.
     */
    private int playFlags;
    /**
     * 1 stretches to the parent, 2 gives 4:3 at full height, and any other value fits the video
     * inside the parent keeping its aspect ratio.
     */
    private int videoMode;

    private static final int KEY_LOOP = 0x0001;
    private static final int KEY_PREPARED = 0x0002;
    private static final int KEY_STARTED = 0x0004;
    private static final int KEY_COMPLETED = 0x0008;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_SEEKING = 6;
    /**
     * playState is the player's actual state; targetState is the state the caller requested.
     */
    private int playState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    /**
     * Pending seek in milliseconds, where 0 means none, so a seek to 0 requested before
     * preparation is the same as no seek.
     */
    private int seekPosition;
    /**
     * Stays 0 until the player reports a size, and onMeasure skips the video-mode sizing while
     * either value is 0.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Pause reporting happens only inside the player activity; any other context returns null and
     * reporting is skipped.
     */
    private ReportAssistant getReportAssistant() {
        if (getContext() instanceof SchoolActivity) {
            return ((SchoolActivity) getContext()).getPlayRecord();
        } else {
            return null;
        }
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.playState = STATE_IDLE;
        this.targetState = STATE_IDLE;
        this.surfaceHolder = getHolder();
        // Surface callbacks attach the display in surfaceChanged and release the player in
        // surfaceDestroyed.
        this.surfaceHolder.addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        setVideoSource(uri, null);
    }

    public void setVideoSource(Uri uri, Map<String, String> map) {
        this.videoUri = uri;
        this.headers = map;
        // A new source drops any pending seek; the old player is released without clearing
        // targetState, so a playing target carries over to the new source.
        this.seekPosition = 0;
        prepareMediaPlayer();
        requestLayout();
        invalidate();
        PlaybackListener playbackController = this.controller;
        if (playbackController != null) {
            playbackController.onReset();
        }
    }

    public void stopPlayback() {
        // A full release also resets targetState to idle, so a later surfaceChanged does not
        // restart playback.
        releasePlayer(true);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            applyVideoMode(width, height);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Posted with postOnAnimation from onPrepared so that playback starts on the next frame.
     */
    @Override
    public void run() {
        start();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onPrepared(MediaPlayer player) {
        Log.v("lxp", "onPrepared");
        this.playState = STATE_PREPARED;
        // The state is PREPARED before any seek is issued, so the seekTo below runs on the player
        // rather than being stored again.
        playFlags |= KEY_STARTED | KEY_COMPLETED | KEY_PREPARED;
        this.videoWidth = player.getVideoWidth();
        this.videoHeight = player.getVideoHeight();
        MediaPlayer.OnPreparedListener onPreparedListener = preparedListener;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mediaPlayer);
        }
        // A pending seek moves the player to SEEKING, so the start() that follows only sets
        // targetState; the seek-complete listener then starts the player.
        int k = this.seekPosition;
        if (k != 0) {
            seekTo(k);
        }
        try {
            player.setLooping(isLooping());
            // With no pending seek and a layout still pending, start waits one animation frame so
            // the view is measured first.
            if (k != 0 || !isLayoutRequested()) {
                start();
            } else {
                postOnAnimation(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Setting targetState too means a later surfaceChanged does not restart the finished
        // video.
        this.playState = STATE_COMPLETED;
        this.targetState = STATE_COMPLETED;
        MediaPlayer.OnCompletionListener onCompletionListener = this.completionListener;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this.mediaPlayer);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.playState = STATE_ERROR;
        this.targetState = STATE_ERROR;
        MediaPlayer.OnErrorListener onErrorListener = this.errorListener;
        if (onErrorListener != null) {
            onErrorListener.onError(mp, what, extra);
        }
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        if (this.videoWidth != 0 && this.videoHeight != 0) {
            // The surface buffer is fixed to the video size, and requestLayout re-measures the
            // view with the new aspect ratio.
            this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
            requestLayout();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releasePlayer(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            // Each new or resized surface is attached to the existing player.
            player.setDisplay(holder);
        }
        MediaPlayer player2 = this.mediaPlayer;
        // Playback resumes only if the caller last asked to play, and a pending seek is applied
        // first.
        if (player2 != null && this.targetState == STATE_PLAYING) {
            int k = this.seekPosition;
            if (k != 0) {
                seekTo(k);
            }
            start();
        }
    }

    @Override
    public void start() {
        // When the player is not ready only targetState changes; playback begins later from
        // onPrepared or surfaceChanged.
        if (isInPlaybackState()) {
            this.mediaPlayer.start();
            this.playState = STATE_PLAYING;
            PlaybackListener playbackController = this.controller;
            if (playbackController != null) {
                playbackController.onStart();
            }
        }
        this.targetState = STATE_PLAYING;
        // If a pause is open, its length is added and the pause is closed: a pause at 10,000 ms
        // followed by start at 14,000 ms adds 4,000 to totalPauseTime.
        ReportAssistant reportAssistant = getReportAssistant();
        if (reportAssistant != null) {
            reportAssistant.endPauseTime = System.currentTimeMillis();
            if (0 != reportAssistant.startPauseTime) {
                reportAssistant.totalPauseTime += (reportAssistant.endPauseTime - reportAssistant.startPauseTime);
                reportAssistant.startPauseTime = 0;
            }
        }
    }

    @Override
    public void pause() {
        // The player is paused only if it is actually playing, but targetState and the report are
        // updated in every case.
        if (isInPlaybackState() && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.playState = STATE_PAUSED;
            PlaybackListener playbackController = this.controller;
            if (playbackController != null) {
                playbackController.onPause();
            }
        }
        this.targetState = STATE_PAUSED;
        ReportAssistant reportAssistant = getReportAssistant();
        if (reportAssistant != null) {
            // Each call counts a pause and restarts the pause clock, so two pauses before one
            // start count only the time since the second pause.
            reportAssistant.pauseNum++;
            reportAssistant.startPauseTime = System.currentTimeMillis();
        }
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return this.mediaPlayer.getDuration();
        }
        // -1 means the duration is unknown because the player is not ready.
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // When ready, the player is paused and sought, and the seek-complete listener starts it
        // again; otherwise the position is stored for onPrepared or surfaceChanged.
        if (isInPlaybackState()) {
            Log.v("lxp", "player seekto:" + msec);
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }
            this.mediaPlayer.seekTo(msec);
            this.playState = STATE_SEEKING;
            this.seekPosition = 0;
            return;
        }
        this.seekPosition = msec;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && this.mediaPlayer.isPlaying();
    }

    @Override
    public boolean isLooping() {
        return (playFlags & KEY_LOOP) != 0;
    }

    @Override
    public void setLooping(boolean looping) {
        // The flag changes right away; it is applied to the player now only if it is ready, and
        // otherwise onPrepared applies it.
        if (isLooping() != looping) {
            if (looping)
                playFlags |= KEY_LOOP;
            else
                playFlags &= ~KEY_LOOP;
            if (isInPlaybackState()) {
                try {
                    mediaPlayer.setLooping(looping);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void setVideoMode(int mode) {
        if (this.videoMode != mode) {
            this.videoMode = mode;
            // When the player is not ready the new mode takes effect at the next measure.
            if (isInPlaybackState()) {
                requestLayout();
            }
        }
    }

    public void setVideoController(PlaybackListener playbackController) {
        this.controller = playbackController;
    }

    private boolean isInPlaybackState() {
        // Ready means a player exists and the state is PREPARED, PLAYING, PAUSED or COMPLETED.
        return (this.mediaPlayer == null || this.playState == STATE_ERROR || this.playState == STATE_IDLE || this.playState == STATE_PREPARING || this.playState == STATE_SEEKING) ? false : true;
    }

    private void prepareMediaPlayer() {
        if (this.videoUri == null) {
            return;
        }
        // The old player is released but targetState is kept.
        releasePlayer(false);
        Context context = getContext();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music audio focus is requested with no change listener, so later focus changes are not
        // reported to this view.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            this.mediaPlayer = new MediaPlayer();
            if (this.audioSessionId != 0) {
                this.mediaPlayer.setAudioSessionId(this.audioSessionId);
            } else {
                this.audioSessionId = this.mediaPlayer.getAudioSessionId();
            }
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    Log.v("lxp", "seek complete");
                    // After a seek the player is started, and any seek queued while SEEKING is
                    // issued next, so the last queued position wins.
                    VideoView.this.playState = STATE_PREPARED;
                    VideoView.this.mediaPlayer.start();
                    int k = VideoView.this.seekPosition;
                    if (k != 0) {
                        VideoView.this.seekTo(k);
                    }
                }
            });
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
            this.mediaPlayer.setDataSource(context, this.videoUri, this.headers);
            this.mediaPlayer.setDisplay(this.surfaceHolder);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs asynchronously and ends in onPrepared or onError.
            this.mediaPlayer.prepareAsync();
            this.playState = STATE_PREPARING;
        } catch (IOException e) {
            this.playState = STATE_ERROR;
            this.targetState = STATE_ERROR;
            // Setup failures are reported through the same error path, with what 1
            // (MediaPlayer.MEDIA_ERROR_UNKNOWN) and extra 0.
            onError(this.mediaPlayer, 1, 0);
        } catch (IllegalArgumentException e2) {
            this.playState = STATE_ERROR;
            this.targetState = STATE_ERROR;
            onError(this.mediaPlayer, 1, 0);
        }
    }

    private void releasePlayer(boolean releaseState) {
        MediaPlayer player = this.mediaPlayer;
        if (player != null) {
            try {
                // stop throws IllegalStateException in states where it is not allowed, for example
                // while still preparing; that is ignored so release still runs.
                player.stop();
            } catch (IllegalStateException e) {
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.playState = STATE_IDLE;
            if (releaseState) {
                this.targetState = STATE_IDLE;
            }
        }
    }

    private void applyVideoMode(int parentWidth, int parentHeight) {
        int width;
        int height;
        switch (this.videoMode) {
            default:
                // Fit mode: a 1920x1080 video in a 1000x1000 parent gives width
                // floor(1920*1000/1080) = 1777, which is too wide, so it becomes 1000 x
                // floor(1080*1000/1920) = 1000 x 562.
                width = (int) Math.floor((float) this.videoWidth * parentHeight / this.videoHeight);
                if (width <= parentWidth) {
                    height = parentHeight;
                    break;
                } else {
                    width = parentWidth;
                    height = (int) Math.floor((float) this.videoHeight * parentWidth / this.videoWidth);
                    break;
                }
            case 1:
                width = parentWidth;
                height = parentHeight;
                break;
            case 2:
                // The width is 4/3 of the parent height, for example 720 high gives 960 wide, and
                // it is not limited to the parent width.
                width = (int) Math.floor((parentHeight * 4f) / 3f);
                height = parentHeight;
                break;
        }
        setMeasuredDimension(width, height);
    }
}
