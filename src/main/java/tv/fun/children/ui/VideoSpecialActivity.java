/*
 * Plays a list of videos or episodes fetched for an id taken from the launching intent, streaming
 * each item through a P2P task and a VideoView. onCreate wires the player, the controller and the
 * side menu to one shared VideoSelectionModel and starts loading the list and a poster background.
 * Each item change fetches play info. A clarity change supplies a URL that becomes a P2P task,
 * whose play address is then loaded into the player. Player, P2P and network callbacks drive
 * retries, saved progress and a set of report objects recreated per stream. A bitmask in
 * fullscreenState tracks fullscreen and a 15-second countdown that switches to fullscreen on its
 * own.
 */
package tv.fun.children.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fun.children.PlayHistory;
import tv.fun.children.PlayerHolder;
import tv.fun.children.util.BitmapUtils;
import tv.fun.children.util.FormatUtils;
import tv.fun.children.util.ToastUtils;
import tv.fun.children.video.VideoView;
import tv.fun.children.widget.DelayLoading;
import tv.fun.children.widget.EmptyView;
import tv.fun.children.widget.MenuDialog;
import tv.fun.children.widget.VideoClarityContainer;
import tv.fun.children.widget.VideoControllerView;
import tv.fun.children.widget.VideoSelectionModel;
import tv.fun.children.widget.VideoSpecialMenuView;
import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.common.R;
import tv.fun.flashcards.sdk.api.TaskCallback;
import tv.fun.flashcards.sdk.api.TaskManager;
import tv.fun.flashcards.common.api.request.ApiRequest;
import tv.fun.flashcards.common.api.request.PosterRequest;
import tv.fun.flashcards.common.api.response.ApiResponse;
import tv.fun.flashcards.common.image.ImageLoader;
import tv.fun.flashcards.common.network.NetworkMonitor;
import tv.fun.flashcards.common.network.NetworkStateListener;
import tv.fun.flashcards.common.report.ReportAssistant;
import tv.fun.flashcards.common.report.ReportManager;
import tv.fun.flashcards.common.report.ReportParams;
import tv.fun.flashcards.common.report.VideoReportUtil;
import tv.fun.p2p.P2PManager;

/**
 * Registers itself as the listener for player events, clicks, P2P results, clarity changes, menu
 * items, selection changes and network state, so all of these flows come back through the methods
 * of this one activity.
 */
@SuppressLint("NewApi")
@TargetApi(17)
public final class VideoSpecialActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, P2PManager.ResultCallback,
        VideoClarityContainer.OnClarityChangeListener, MenuDialog.ItemClickListener, VideoSelectionModel.SelectionListener, NetworkStateListener {
    private static final String TAG = "SchoolActivity";
    private ContentValues contentValues;
    private Context context;
    /**
     * Loading indicator: shown by loadData and hidden once the list arrives in onVideoListLoaded.
     */
    DelayLoading delayLoading;
    private View defaultBackView;
    private ImageView defaultBackImage;
    private ImageView backImageView;
    private ImageView screenOffTips;
    private PlayHistory playHistory;
    private ReportManager reportSession;
    private ReportAssistant playReport;
    private VideoSelectionModel episodeList;
    private String url;
    private String episodeId;
    private View television;
    private View videoContainer;
    VideoView videoView;
    private EmptyView emptyView;
    VideoControllerView controllerView;
    private VideoSpecialMenuView menuView;
    private TextView titleView;
    private TextView playPositionView;
    /**
     * P2P manager shared through PlayerHolder; every download task for the current stream is
     * added, queried and removed through it.
     */
    private P2PManager taskManager;
    /**
     * Together with fileName, identifies the live P2P task. Both are set by onAddTaskResult, and
     * removeTask clears them so the task is removed only once.
     */
    private String infoHash;
    private String fileName;
    private FrameLayout.LayoutParams fullLayoutParams;
    private FrameLayout.LayoutParams normalLayoutParams;
    /**
     * Async callbacks reach the activity through this reference and post their UI work with
     * runOnUiThread.
     */
    private WeakReference<VideoSpecialActivity> activityRef;
    private PowerManager.WakeLock wakeLock;
    private Timer fullscreenTimer;
    /**
     * Set by onPause and cleared by onResume, so only a resume that follows a pause reloads the
     * current item.
     */
    private boolean paused;
    private String videoTitle;
    /**
     * Selects both the JSON keys used for the list and the key used to request play info; an empty
     * extra falls back to "video_episode".
     */
    private String videoType = "video_episode";
    private String posterId;
    private ImageLoader playerConfig;
    /**
     * Bitmask of the STATE_ constants below; fullscreen and countdown-pending can be tested
     * independently.
     */
    private int fullscreenState;
    /**
     * True from the first disconnect until the next connect; it suppresses error toasts and
     * skipping in onPlayError and makes repeated disconnect events no-ops.
     */
    private boolean connectionLost = false;
    /**
     * Count of consecutive play failures; onPrepared resets it, and onPlayError stops trying after
     * it reaches 3.
     */
    private int errorCount;
    private Handler handler;
    /**
     * Becomes true once a first-buffer result has been reported for the current stream; play-time
     * and stall reports are sent only after that.
     */
    public boolean firstBuffer;
    /**
     * When true, the next reportTimeSlice sends a drag-buffer report instead of measuring a stall.
     */
    public boolean reportPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_special);
        AppConfig.getInstance().loadDrawables();
        // The weak reference must exist before loadData runs, because the request callbacks
        // dereference it.
        activityRef = new WeakReference<>(this);

        NetworkMonitor.getInstance().addListener(this);

        context = this;

        IntentFilter filter = new IntentFilter();

        Intent intent = getIntent();
        episodeId = intent.getStringExtra("episodeid");
        url = intent.getStringExtra("url");
        posterId = intent.getStringExtra("posterid");
        videoType = intent.getStringExtra("video_type");
        // episodeId is later passed to Integer.parseInt for saved progress, so a missing extra is
        // replaced with "0" rather than left empty.
        if (TextUtils.isEmpty(episodeId)) {
            episodeId = "0";
        }
        if (TextUtils.isEmpty(videoType)) {
            videoType = "video_episode";
        }
        // Starting in the message state arms the auto-fullscreen countdown as soon as the first
        // video is prepared.
        fullscreenState = STATE_MESSAGE;
        contentValues = new ContentValues();
        playHistory = new PlayHistory(this);
        // The selection model is seeded with the saved progress for this episodeId.
        episodeList = new VideoSelectionModel(playHistory.getPlayProgress(Integer.parseInt(episodeId)));

        defaultBackView = findViewById(R.id.v_defaultback);
        defaultBackImage = (ImageView) findViewById(R.id.img_defaultback);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        emptyView = (EmptyView) findViewById(R.id.empty);
        delayLoading = (DelayLoading) findViewById(R.id.loading);

        television = findViewById(R.id.video_television);
        television.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tx_title);
        playPositionView = (TextView) findViewById(R.id.tx_playPosition);
        videoContainer = findViewById(R.id.video_container);

        menuView = (VideoSpecialMenuView) findViewById(R.id.video_menu_view);
        menuView.setSelectionModel(episodeList);

        videoView = (VideoView) videoContainer.findViewById(R.id.video_view);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);

        controllerView = (VideoControllerView) videoContainer.findViewById(R.id.video_controller);
        controllerView.setVideoPlayer(videoView);
        controllerView.initialize(playerConfig, episodeList, this, this, videoType);

        videoView.setVideoController(controllerView);
        episodeList.addListener(this);

        fullLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // On API 19 and up a separate copy of the original params is kept. Otherwise the original
        // object is kept; setLayoutParams(fullLayoutParams) swaps the object rather than changing
        // it, so the kept object still holds the normal size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            normalLayoutParams = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) videoContainer.getLayoutParams());
        } else {
            normalLayoutParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
        }

        taskManager = PlayerHolder.P2pManager.getInstance();

        loadData();
        // The handler must exist before initBackBitmap starts, because its worker thread sends
        // message 0 to it.
        initHandler();
        initBackBitmap();

    }

    /**
     * A no-argument Handler binds to the looper of the creating thread, here the main thread.
     * Message 0 therefore sets the decoded backdrop on the UI thread, and only if releaseBitmap
     * has not already cleared it.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        Log.v(TAG, "setImageBitmap");
                        if (backBitmap != null) {
                            defaultBackImage.setImageBitmap(backBitmap);
                        }
                    }
                }
            };
        }
    }

    /**
     * Decodes the default backdrop on a worker thread to keep the decode off the UI thread, then
     * hands it to the handler for display.
     */
    private void initBackBitmap() {
        new Thread() {
            @Override
            public void run() {
                Log.v(TAG, "initBackBitmap");
                backBitmap = BitmapUtils.loadBitmap(context,
                        R.drawable.video_default_bk);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Requests the item list for videoId. The success callback parses the top-level "data" object
     * on the UI thread and passes it to onVideoListLoaded. A parse failure is only printed, so the
     * list view never opens. An error callback shows a toast with the error code.
     */
    private void loadVideoList(String videoId) {
        ApiRequest request = new ApiRequest("getvideolist", videoId, videoType, null);
        TaskManager.getInstance().getVideoList(request, new TaskCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                final String data = response.getData();
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject baseInfo = new JSONObject(data).getJSONObject("data");
                            activityRef.get().onVideoListLoaded(baseInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String message) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().showGetDataError(errorCode);
                    }
                });
            }
        });
    }

    /**
     * With no poster id there is no custom background and the default backdrop stays. Otherwise
     * the "bgImage" URL is loaded into backImageView. Two seconds later the default backdrop is
     * hidden and its bitmap recycled, giving the image time to appear first. A missing "bgImage"
     * key throws and is caught, leaving the default.
     */
    private void loadBackground() {
        if(TextUtils.isEmpty(posterId)){
            return;
        }
        PosterRequest request = new PosterRequest(posterId);
        TaskManager.getInstance().getShowDetail(request, new TaskCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                final String data = response.getData();
                try {
                    JSONObject baseInfo = new JSONObject(data);
                    final String bgImg = baseInfo.getString("bgImage");
                    if (!TextUtils.isEmpty(bgImg)) {
                        activityRef.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().load(backImageView, bgImg);
                            }
                        });
                        backImageView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                defaultBackView.setVisibility(View.GONE);
                                releaseBitmap();
                            }
                        }, 2000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final int errorCode, String message) {
            }
        });
    }

    /**
     * Decoded by initBackBitmap, shown through the handler, recycled by releaseBitmap.
     */
    private Bitmap backBitmap;

    /**
     * The null and isRecycled checks make repeated calls harmless; both the delayed background
     * swap and onDestroy call it.
     */
    public void releaseBitmap() {
        Log.v(TAG, "releaseBitmap");
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Network registration and the home-key receiver are paired with the unregister calls in
        // onPause.
        NetworkMonitor.getInstance().register(this);
        registerHomeReceiver();

        // onPause stopped playback, so coming back reloads the current item; the saved position in
        // pageSize is applied when the new play address arrives.
        if (episodeList != null && paused) {
            episodeList.reloadCurrent();
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetworkMonitor.getInstance().unregister(this);
        clearFullscreenMessage();
        // Position is read before stopPlayback, because the position is needed for both the saved
        // history and the resume seek.
        playHistory.savePlayProgress(Integer.parseInt(episodeId), episodeList.getCurrentIndex(), videoView
                .getCurrentPosition());

        // pageSize holds the pending seek position in milliseconds; onQueryAddressResult seeks to
        // it and resets it to 0.
        episodeList.pageSize = videoView.getCurrentPosition();
        videoView.stopPlayback();
        // State 0 is what this activity sets on an item whose playback was stopped; 1 follows a
        // start and 2 a pause.
        episodeList.setItemState(episodeList.getCurrentIndex(), 0);
        if (homeKeyReceiver != null)
            unregisterReceiver(homeKeyReceiver);
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = false;
        NetworkMonitor.getInstance().removeListener(this);
        cancelFullscreenTimer();
        // Removes any P2P task still running for the last stream before the activity goes away.
        removeTask();
        AppConfig.getInstance().releaseDrawables();
        releaseBitmap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        acquireWakeLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseWakeLock();
    }

    /**
     * Creates the wake lock on the first call and reacquires it on later starts if onStop released
     * it. The screen-on window flag is added every time.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE;
            wakeLock = powerManager.newWakeLock(flags, "SchoolActivity");
            wakeLock.acquire();
        } else if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        return;
    }

    void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Bit flags combined in fullscreenState. STATE_FULLSCREEN marks the enlarged player,
     * STATE_MESSAGE a pending auto-fullscreen countdown, and STATE_SHOW_HINT is set and cleared
     * within a single timer run.
     */
    private static final int STATE_FULLSCREEN = 1;
    private static final int STATE_MESSAGE = 2;
    private static final int STATE_SHOW_HINT = 4;

    /**
     * Cancelling first guarantees at most one countdown. Each call restarts the full 15000 ms, so
     * any key press that re-arms it pushes fullscreen back.
     */
    private void startFullscreenTimer() {
        cancelFullscreenTimer();
        fullscreenTimer = new Timer();
        fullscreenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and posts the work to the main thread. The fullscreen
                // switch only happens while a message countdown is pending and the screen is not
                // already fullscreen. State 2 (message pending) becomes state 1 (fullscreen) once
                // the toast shows.
                    activityRef.get()
                            .runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if ((fullscreenState & STATE_MESSAGE) == 0
                                                    || (fullscreenState & STATE_FULLSCREEN) != 0) {
                                                return;
                                            }
                                            hideScreenOffTips();
                                            ToastUtils.showToastById(activityRef.get(), R.string.full_screen_tips,
                                                    Toast.LENGTH_SHORT);
                                            fullscreenState &= ~STATE_MESSAGE;
                                            fullscreenState |= STATE_SHOW_HINT;

                                            if ((fullscreenState & STATE_SHOW_HINT) != 0) {
                                                fullscreenState &= ~STATE_SHOW_HINT;
                                                enterFullscreen();
                                            }
                                        }
                                    });
            }
        }, 15000);
    }

    /**
     * Timer.cancel drops the scheduled task. A run already posted to the UI thread still checks
     * STATE_MESSAGE, which clearFullscreenMessage has cleared.
     */
    private void cancelFullscreenTimer() {
        if (fullscreenTimer != null) {
            fullscreenTimer.cancel();
            fullscreenTimer = null;
        }
    }

    /**
     * Returns true only when the tip was actually visible. The reference is nulled so the tip is
     * hidden once, and the back key then spends that press on hiding the tip instead of leaving.
     */
    private boolean hideScreenOffTips() {
        if (screenOffTips != null && screenOffTips.getVisibility() == View.VISIBLE) {
            screenOffTips.setVisibility(View.GONE);
            screenOffTips = null;
            Log.v(TAG, "hide screenoff tips");
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.v(TAG, "dispatchKeyEvent:" + event.getKeyCode());
        // In fullscreen the controller sees every key first, and a key it consumes goes no
        // further.
        if ((fullscreenState & STATE_FULLSCREEN) != 0) {
            if (controllerView.dispatchKeyEvent(event))
                return true;
        }
        // Any key while the countdown is pending restarts it, so fullscreen begins only after 15
        // seconds with no input.
        if ((fullscreenState & STATE_MESSAGE) != 0) {
            clearFullscreenMessage();
            showFullscreenMessage(true);
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
            // Only the key-down of back or escape is considered; returning true keeps super from
            // also treating it as back.
            if (handleBackPressed()) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true only when leaving fullscreen. In the normal layout it returns false so the back
     * key proceeds, and the back-press report is sent only when no tip was hidden by that press.
     */
    public boolean handleBackPressed() {
        boolean retValue = false;
        if ((fullscreenState & STATE_FULLSCREEN) != 0) {
            exitFullscreen(true);
            hideScreenOffTips();
            retValue = true;
            Log.v(TAG, "onBackPressed EXIT FULLSCREEN");
        } else {
            if (!hideScreenOffTips()) {
                Log.v(TAG, "onBackPressed exit");
                reportBackPress();
            }
            retValue = false;
        }
        return retValue;
    }

    public void clearFullscreenMessage() {
        fullscreenState &= ~STATE_MESSAGE;
        cancelFullscreenTimer();
    }

    /**
     * After the flag is set, the STATE_MESSAGE test always passes, so whether the timer starts
     * depends only on delay.
     */
    public void showFullscreenMessage(boolean delay) {
        fullscreenState |= STATE_MESSAGE;
        if ((fullscreenState & STATE_MESSAGE) != 0 && delay) {
            startFullscreenTimer();
            Log.v(TAG, "resetFullscreenMessage");
        }
    }

    @Override
    public void onClick(View v) {
        // While disconnected every click is refused with a network toast.
        if (NetworkMonitor.getInstance().currentState() == ConnectionState.DISCONNECTED) {
            ToastUtils.showToast(this, getString(R.string.error_network), Toast.LENGTH_SHORT);
            return;
        }
        if (v.getId() == R.id.video_television) {
            enterFullscreen();
        }
    }

    @Override
    public void onItemClick(DialogInterface dialog, MenuDialog.MenuItem item, View anchorView) {
        // An anchor view with id 1 shows the screen-off tips; the dialog is dismissed for every
        // item.
        if (anchorView.getId() == 1) {
            ToastUtils.showScreenOffTips(anchorView);
        }
        dialog.dismiss();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A successful prepare resets errorCount, so the limit in onPlayError counts only
        // consecutive failures.
        errorCount = 0;

        controllerView.setVideoTitle(videoTitle);
        // The countdown starts here rather than on load, so the 15 seconds begin once the video
        // can actually play.
        if ((fullscreenState & STATE_MESSAGE) != 0) {
            startFullscreenTimer();
        }
        int position = mp.getDuration();
        // The duration is shown in whole seconds; for example 754000 ms gives 754 and displays as
        // "12:34".
        CharSequence text = DateUtils.formatElapsedTime(position / 1000);
        playPositionView.setText(text);

        // The duration is stored as the total buffer time, and onCompletion uses that value as the
        // end position.
        int totalBufferTime = mp.getDuration();
        // Result "0" records a successful first buffer. Setting firstBuffer allows later play-time
        // and stall reports for this stream.
        reportSession.getFirstBufferReport().setResult("0");
        VideoReportUtil.reportFirstBuffer(reportSession, playReport);
        firstBuffer = true;
        playReport.setTotalBufferTime(totalBufferTime);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError what = " + what + ", extra = " + extra);
        // Retry, skip and toast decisions are left to onPlayError.
        onPlayError("player-onError");
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // End type "0" closes the play-time report at the full duration.
        reportSession.getPlayTimeReport().setEndType("0");
        playReport.setEndPostion(playReport.getTotalBufferTime());
        doPlayTimeReport2(false);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && isDestroyed()) {
            return;
        }
        // Marking the assistant as reported makes onItemStateChanged skip a second play-time
        // report when selectNext switches items.
        setReportPaused(true);
        episodeList.selectNext();
    }

    /**
     * Called by the selection model. When both arguments are equal it toggles play and pause on
     * the current item. Otherwise the second argument is used as the new item index: the old
     * stream's report is closed with end type "2" unless already sent, and play info for the new
     * item is requested.
     */
    @Override
    public void onItemStateChanged(int position, int state) {

        if (NetworkMonitor.getInstance().currentState() == ConnectionState.DISCONNECTED) {
            ToastUtils.showToast(this, getString(R.string.error_network), Toast.LENGTH_SHORT);
            return;
        }
        if (position == state) {
            // Item state 2 is set after pausing and 1 after starting, matching what
            // enterFullscreen and onPause set.
            if (videoView.isPlaying()) {
                videoView.pause();
                episodeList.setItemState(state, 2);
            } else {
                videoView.start();
                episodeList.setItemState(state, 1);
            }
        } else {
            if (reportSession != null && !reportSession.getReportAssistant().isReported()) {
                // getPlaySeconds truncates to whole seconds, so 12345 ms is reported as 12000.
                setReportPosition(getPlaySeconds() * 1000);
                reportSession.getPlayTimeReport().setEndType("2");
                doPlayTimeReport2(false);
            }
            refreshTitle();
            controllerView.reset();

            JSONObject videoItem = episodeList.getItem(state);
            ApiRequest request = null;
            try {
                request = new ApiRequest(getVideoUrlKey(videoItem), videoType, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TaskManager.getInstance().getVideoPlay(request, new TaskCallback<ApiResponse>() {
                @Override
                public void onSuccess(final ApiResponse response) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onVideoInfoLoaded hands the clarity list to the controller, which is
                            // where the stream URL for onClarityChanged comes from.
                            onVideoInfoLoaded(response.getData());
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().showGetDataError(-1);
                        }
                    });
                    // Called on the callback's thread; onPlayError posts its own UI work and also
                    // counts this as a play failure.
                    onPlayError("get video play info error");
                }
            });
        }
    }

    /**
     * "video_anchor" and "video_special" items are keyed by "media_id", while "video_episode" and
     * any other type use "episode_id". getString throws JSONException when the key is absent.
     */
    public String getVideoUrlKey(JSONObject object) throws JSONException {
        String urlKey = null;
        if (TextUtils.equals(videoType, "video_episode")) {
            urlKey = object.getString("episode_id");
        } else if (TextUtils.equals(videoType, "video_anchor")) {
            urlKey = object.getString("media_id");
        } else if (TextUtils.equals(videoType, "video_special")) {
            urlKey = object.getString("media_id");
        } else {
            urlKey = object.getString("episode_id");
        }
        return urlKey;
    }

    /**
     * Switches the player to newUrl. It closes the current stream's play-time report (end type "3"
     * when showToast is true), starts a fresh report session, then replaces the P2P task. When
     * needSeek is set, the old position is carried over through pageSize.
     */
    @Override
    public void onClarityChanged(int clarityIndex, String newUrl, boolean needSeek, boolean showToast) {
        if (TextUtils.isEmpty(newUrl)) {
            onPlayError("fspUrl empty");
            return;
        }
        if (reportSession != null) {
            setReportPosition(videoView.getCurrentPosition());
            doPlayTimeReport2(showToast);
        }
        // The position must be read before stopPlayback, which ends the stream.
        int seekPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
        // Reset before startPlayReport so the new stream gets its own first-buffer report.
        resetFirstBuffer();
        startPlayReport();
        playReport.setClarity(VideoReportUtil.getVideoRateCode(controllerView.getClarity()));

        String playId = null;
        JSONObject object = episodeList.getCurrentItem();
        try {
            playId = getVideoUrlKey(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playReport.setSerialId(playId);

        if (needSeek) {
            // A position of 0 leaves any earlier pending seek in pageSize untouched.
            if (seekPosition > 0) {
                episodeList.pageSize = seekPosition;
            }
            controllerView.setLooping(controllerView.isLooping());
        } else {
            controllerView.setLooping(false);
        }
        // The old task is removed before the new one is added, since removeTask uses the infoHash
        // and fileName fields that the new task will overwrite.
        removeTask();
        // The add result comes back through onResult with id 1.
        taskManager.addTask(newUrl, FormatUtils.getMediaName(newUrl), false, this);
    }

    @Override
    public void onResult(int id, int status, int cmd, JSONObject data) {

        // P2P results can arrive after the activity is destroyed; they are dropped here.
        if (isDestroyed()) {
            return;
        }

        // a non-zero status means the p2p request failed
        if (status != 0) {
            Log.e(TAG, "onP2PResponse Error status = " + status + ", mode = " + cmd);
            onPlayError("p2p");
            return;
        }

        // Id 1 carries add-task results; id 2 carries query and progress data, told apart by cmd.
        switch (id) {
            case 1:
                onAddTaskResult(data);
                break;
            case 2:
                onDownloadProgress(cmd, data);
                break;
            default:
                break;
        }
    }

    private void onAddTaskResult(JSONObject data) {
        if (data == null) {
            onPlayError("p2p");
            return;
        }

        // A missing "error_code" defaults to -1 and therefore counts as a failure.
        int errorCode = data.optInt("error_code", -1);
        if (errorCode != 0) {
            Log.e(TAG, "onAddTask Error errorCode = " + errorCode);
            onPlayError("p2p");
        } else {
            // Stored so that the query, later task management and removeTask can address this
            // task.
            infoHash = data.optString("infohash", "");
            fileName = data.optString("file_name", "");
            // ask the task for its play address
            taskManager.queryTask(fileName, infoHash, 32, this);
        }
    }

    private void onDownloadProgress(int cmd, JSONObject data) {
        if (data == null) {
            onPlayError("p2p");
            return;
        }
        // Commands other than the two handled here are ignored.
        switch (cmd) {
            // play address
            case 32:
                onQueryAddressResult(data);
                break;
            // download progress
            case 1154:
                int speed = data.optInt("download_speed", 0);
                int progress = data.optInt("progress_for_ui", 0);
                controllerView.updateProgress(speed, progress);
                break;
        }
    }

    private void onQueryAddressResult(JSONObject data) {
        String playUrl = data.optString("play_url", "");
        if (TextUtils.isEmpty(playUrl)) {
            onPlayError("playUrl empty");
            return;
        }
        try {
            // Acts on the task that produced this address before the player opens the URL.
            taskManager.batchManageTask(fileName, infoHash, new int[]{1, 6},
                    this);
            videoView.setVideoURI(Uri.parse(playUrl));
            // The pending seek saved by onPause, a disconnect or a clarity change is used once and
            // reset to 0, so the next stream starts at the beginning.
            if (episodeList.pageSize != 0) {
                videoView.seekTo(episodeList.pageSize);
                episodeList.pageSize = 0;
            }
        } catch (Exception e) {
            onPlayError("onQueryAddress exception");
        }
    }

    /**
     * Handles every play failure. The P2P task is removed first. Then, on the UI thread and only
     * while the network is up, the next item is tried up to three times in a row. For example,
     * with errorCount at 0, 1 and 2 each failure skips ahead; at 3 playback stops, the count
     * resets and a general error toast is shown.
     */
    private void onPlayError(String errorTip) {
        if (isDestroyed()) {
            return;
        }
        removeTask();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controllerView.onPlayFailed();

                if (!connectionLost) {
                    int message;
                    if (errorCount >= 3) {
                        message = R.string.play_video_error;
                        errorCount = 0;
                        videoView.stopPlayback();
                    } else {
                        message = R.string.play_current_video_error;
                        errorCount++;
                        episodeList.selectNext();
                    }
                    ToastUtils.showToastById(activityRef.get(), message, Toast.LENGTH_LONG);
                }
            }
        });
        // Runs on the caller's thread, not in the posted runnable, so failure reports are sent at
        // once.
        handleBufferError(errorTip);
    }

    /**
     * Does nothing unless both identifiers are known. Clearing them afterwards makes repeated
     * calls from onPlayError, onClarityChanged and onDestroy safe.
     */
    private void removeTask() {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(infoHash)) {
            int[] actions = new int[]{7, 2, 5};
            taskManager.batchManageTask(fileName, infoHash, actions, null);
            infoHash = null;
            fileName = null;
        }
    }

    /**
     * Clears the pending countdown so the timer cannot trigger a second switch. If the video is
     * not playing, it starts playback and marks the current item's state and menu row as playing.
     */
    private void enterFullscreen() {
        controllerView.applyClarity();
        fullscreenState &= ~STATE_MESSAGE;
        fullscreenState |= STATE_FULLSCREEN;
        controllerView.setFullScreen(true);
        menuView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        playPositionView.setVisibility(View.GONE);
        television.setVisibility(View.GONE);
        videoContainer.setLayoutParams(fullLayoutParams);
        if (!videoView.isPlaying()) {
            videoView.start();
            int index = episodeList.getCurrentIndex();
            episodeList.setItemState(index, 1);
            menuView.refreshItem(index);
        }
    }

    /**
     * Restores the normal layout and side views and gives focus back to the television view. The
     * countdown is not restarted here.
     */
    private void exitFullscreen(boolean refresh) {
        controllerView.resetClarity();
        fullscreenState &= ~STATE_FULLSCREEN;
        controllerView.setFullScreen(false);
        titleView.setVisibility(View.VISIBLE);
        playPositionView.setVisibility(View.VISIBLE);
        videoContainer.setLayoutParams(normalLayoutParams);
        television.setVisibility(View.VISIBLE);
        television.requestFocus();
        menuView.setVisibility(View.VISIBLE);
    }

    final void showGetDataError(int errorCode) {
        // The numeric code is appended to the message, for example -1 when play info could not be
        // fetched.
        ToastUtils.showToast(this, this.getString(R.string.str_getdata_failed) + errorCode, Toast.LENGTH_SHORT);
    }

    /**
     * The list request and the background request run independently; the TaskManager context is
     * set before either is sent.
     */
    final void loadData() {
        emptyView.setVisibility(View.GONE);
        delayLoading.show();
        TaskManager.getInstance().setContext(this);
        loadVideoList(episodeId);
        loadBackground();
    }

    final void onVideoListLoaded(JSONObject info) {
        delayLoading.hide();
        emptyView.setVisibility(View.GONE);
        television.setVisibility(View.VISIBLE);
        television.requestFocus();
        titleView.setVisibility(View.VISIBLE);
        playPositionView.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.VISIBLE);

        // The screen-off tip is shown only when play history asks for it; hideScreenOffTips later
        // hides it and drops the reference.
        if (playHistory.shouldShowScreenOffTip()) {
            screenOffTips = (ImageView) findViewById(R.id.screen_off_tips);
            screenOffTips.setImageResource(R.drawable.screen_off_tips);
            screenOffTips.setVisibility(View.VISIBLE);
        }

        episodeList.setData(getEpisodes(info));
        refreshTitle();
        controllerView.refreshSchedule();
        menuView.setVisibility(View.VISIBLE);
        menuView.refreshAll();
    }

    /**
     * Mirrors getVideoUrlKey: anchor and special lists come under "items", episode and unknown
     * types under "episodes". optJSONArray gives null when the key is missing.
     */
    private JSONArray getEpisodes(JSONObject info) {
        if (TextUtils.equals(videoType, "video_episode")) {
            return info.optJSONArray("episodes");
        } else if (TextUtils.equals(videoType, "video_anchor")) {
            return info.optJSONArray("items");
        } else if (TextUtils.equals(videoType, "video_special")) {
            return info.optJSONArray("items");
        } else {
            return info.optJSONArray("episodes");
        }
    }

    /**
     * With no current item the previous title stays; a missing "name" is caught and printed.
     */
    private void refreshTitle() {
        try {
            JSONObject item = episodeList.getCurrentItem();
            if (item != null) {
                titleView.setText(item.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses play info for the selected item. The "torrents" array becomes the controller's
     * clarity data, and "name" is kept until onPrepared shows it as the player title.
     */
    final void onVideoInfoLoaded(String info) {
        try {
            JSONObject baseInfo = new JSONObject(info);
            controllerView.reset();
            videoTitle = baseInfo.optString("name");
            controllerView.setClarityData(baseInfo.optJSONArray("torrents"));
            refreshTitle();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only by startPlayReport, through setReportClarity, as the reported player type.
     */
    private int getDefaultClarity() {
        return 2;
    }

    @Override
    public void onConnectionStateChanged(ConnectionState newState) {
        Log.v(TAG, "OnConnectChanged:" + newState);
        // Disconnect events are handled once per outage, guarded by connectionLost. The reconnect
        // that follows reloads the current item, which resumes from the position saved below.
        switch (newState) {
            case CONNECTED:
                if (episodeList != null && connectionLost) {
                    Log.v(TAG, "onNetworkConnected,restart");
                    episodeList.reloadCurrent();
                    connectionLost = false;
                }
                break;
            case DISCONNECTED:
                if (connectionLost) {
                    return;
                }
                clearFullscreenMessage();
                // Fullscreen is left so the user sees the normal layout while offline.
                exitFullscreen(false);
                connectionLost = true;
                // Same save-and-stop sequence as onPause, so reconnecting or resuming picks up at
                // this position.
                playHistory.savePlayProgress(Integer.parseInt(episodeId), episodeList.getCurrentIndex(),
                        videoView.getCurrentPosition());

                episodeList.pageSize = videoView.getCurrentPosition();
                videoView.stopPlayback();
                episodeList.setItemState(episodeList.getCurrentIndex(), 0);
                break;
            default:
                break;
        }
    }

    public ReportAssistant getPlayReport() {
        return playReport;
    }

    /**
     * Creates a new report session for the stream. The start position is 0 unless saved progress
     * refers to the current index; for example, saved progress of index 3 at 42000 ms, while index
     * 3 is current, gives a start of 42000.
     */
    private void initPlayReport() {
        reportSession = VideoReportUtil.createReporters();
        playReport = reportSession.getReportAssistant();
        playReport.setStartPostion(0L);
        Pair<Integer, Integer> playProgress = playHistory.getPlayProgress(Integer.parseInt(episodeId));
        if (playProgress != null) {
            if (episodeList.getCurrentIndex() == playProgress.first.intValue())
                playReport.setStartPostion(playProgress.second.intValue());
        }
    }

    public void saveReport() {
        VideoReportUtil.reportPlayError(playReport);
    }

    /**
     * End type "3" is set only for clarity changes and overrides any type set earlier. Nothing is
     * sent until a first-buffer result exists for the stream.
     */
    public void doPlayTimeReport2(boolean changeClarity) {
        Log.e(TAG, "doPlayTimeReport()");
        if (changeClarity) reportSession.getPlayTimeReport().setEndType("3");

        if (firstBuffer) {
            Log.e(TAG, "isFirstBuffer=" + firstBuffer);
            VideoReportUtil.reportPlayTime(reportSession, reportSession.getReportAssistant());
        }
    }

    /**
     * Before the first buffer, a failure is recorded as a failed start; afterwards it is recorded
     * as a stall or drag-buffer event. In both cases the error report follows.
     */
    public void handleBufferError(String error) {
        Log.i(TAG, "handleBufferError, error:" + error);
        if (!firstBuffer) {
            reportFinishPlay();
        } else {
            reportTimeSlice();
        }
        saveReport();
    }

    /**
     * Sent when the user backs out of the normal layout. A stream that had buffered closes its
     * play-time report with end type "1" at the current second. Otherwise a first-buffer result of
     * "-3" is reported, and setting firstBuffer prevents a second first-buffer report.
     */
    public void reportBackPress() {
        Log.e(TAG, "onBackDoReport()");
        if (reportSession == null) {
            return;
        }
        if (firstBuffer) {
            playReport.setEndPostion(getPlaySeconds() * 1000);
            reportSession.getPlayTimeReport().setEndType("1");

            doPlayTimeReport2(false);
        } else {
            reportSession.getFirstBufferReport().setResult("-3");
            VideoReportUtil.reportFirstBuffer(reportSession, playReport);
            firstBuffer = true;
        }
    }

    /**
     * Records a first-buffer result of "-1" for a stream that never buffered and marks play time
     * as reported.
     */
    public void reportFinishPlay() {
        if (reportSession == null) {
            return;
        }
        reportSession.getFirstBufferReport().setResult("-1");
        VideoReportUtil.reportFirstBuffer(reportSession, playReport);
        VideoReportUtil.setPlayTimeReported(true);
        firstBuffer = true;
    }

    /**
     * A pending drag-buffer event is reported with the time since startStuckTime. Otherwise the
     * stall is measured: for example, start 1000 and end 1400 give 400 ms. Since that exceeds 150
     * ms it counts as a stuck event, and once the first buffer has been reported it also sends a
     * stuck report and a play-time report with end type "10".
     */
    public void reportTimeSlice() {
        if (reportPending) {
            reportSession.getDragBufferReport().setTime(System.currentTimeMillis() - playReport.startStuckTime);
            reportSession.getDragBufferReport().setResult("-1");
            reportSession.getDragBufferReport().setEndType("-1");
            VideoReportUtil.reportDragBuffer(playReport, reportSession);
            reportPending = false;
        } else {
            playReport.endStuckTime = System.currentTimeMillis();
            // With no recorded stall start, the buffer time is 0 and nothing is counted.
            if (playReport.startStuckTime > 0L) {
                playReport.bufferTime = playReport.endStuckTime - playReport.startStuckTime;

                if (playReport.bufferTime > 150L) {
                    playReport.stuckNum++;
                }
            } else {
                playReport.bufferTime = 0L;
            }

            if (firstBuffer && playReport.bufferTime > 150L) {
                playReport.totalStuckTime += playReport.bufferTime;
                reportSession.getPlayStuckReport().setStuckType("-1");
                VideoReportUtil.reportStuckBuffer(playReport, reportSession);

                reportSession.getPlayTimeReport().setEndType("10");
                playReport.setEndPostion(getPlaySeconds() * 1000);
                doPlayTimeReport2(false);
            }
        }
    }

    /**
     * Positions are in milliseconds. This is a no-op when no report session exists yet, as before
     * the first stream starts.
     */
    public void setReportPosition(int pos) {
        if (reportSession != null) {
            ReportAssistant helper = reportSession.getReportAssistant();
            if (helper != null) {
                helper.setEndPostion(pos);
            }
        }
    }

    /**
     * Sets the assistant's reported flag; while the flag is true, onItemStateChanged skips its
     * play-time report on an item switch.
     */
    public void setReportPaused(boolean pause) {
        if (reportSession != null) {
            ReportAssistant helper = reportSession.getReportAssistant();
            if (helper != null) {
                helper.setReported(pause);
            }
        }
    }

    /**
     * initPlayReport must run first, because every later step here uses the reportSession and
     * playReport it creates. Report times use elapsedRealtime, while the first-buffer time uses
     * wall-clock milliseconds.
     */
    public void startPlayReport() {
        initPlayReport();
        setReportClarity(getDefaultClarity());
        reportPlayInfo();

        VideoReportUtil.setPlayTimeReported(false);
        reportSession.getFirstBufferReport().setStartTime(SystemClock.elapsedRealtime());
        reportSession.getPlayTimeReport().setTime(SystemClock.elapsedRealtime());
        playReport.setFirstBufferTime(System.currentTimeMillis());

        // The total received-bytes count serves as a baseline for the network rate on API 19 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            playReport.setCurrentNetRate(TrafficStats.getTotalRxBytes());
    }

    /**
     * Fills the fixed report parameters for this screen; the media id is the episodeId taken from
     * the intent.
     */
    private void reportPlayInfo() {
        playReport.setMediaType("1");
        playReport.retryCount = 2;

        Log.d(TAG, "channel mtype:" + "");
        playReport.setMediaId(episodeId);
        ReportParams.getInstance().setPageType("1");
        ReportParams.getInstance().setPlayMode("1");

        ReportParams.getInstance().setMediaId(episodeId);
        ReportParams.getInstance().setChannelType("4");
        ReportParams.getInstance().setVideoCategory("1");
        ReportParams.getInstance().setSourceType("1");
        ReportParams.getInstance().setClientType("2");
    }

    /**
     * The clarity number is stored as a string, so 2 is reported as "2".
     */
    public void setReportClarity(int clarity) {
        if (playReport != null) {
            playReport.setPlayerType(String.valueOf(clarity));
        }
    }

    public void resetFirstBuffer() {
        VideoReportUtil.setFirstBufferReported(false);
        firstBuffer = false;
    }

    /**
     * Integer division truncates, so 59999 ms gives 59.
     */
    public int getPlaySeconds() {
        return videoView.getCurrentPosition() / 1000;
    }

    /**
     * Finishes the activity on a home-key broadcast, or on a close-system-dialogs broadcast whose
     * reason is the home key or recent apps.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_REASON = "reason";
        final String SYSTEM_GLOBAL_HOME_KEY = "globalactions";
        final String SYSTEM_RECENT_APPS = "recentapps";
        final String SYSTEM_HOME_KEY_CN = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("android.intent.action.KEYCODE_HOME")) {
                boolean isLonePress = intent.getBooleanExtra("isLongPressed", false);
                Log.d("SchoolActivity", "receive home key + " + isLonePress + " finish!!");
                finish();
            }
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    Log.e(TAG, "action:" + action + ",reason:" + reason);
                    if (reason.equals(SYSTEM_HOME_KEY_CN)) {
                        finish();
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Registered on every resume and unregistered on every pause, so at most one registration is
     * active.
     */
    private void registerHomeReceiver() {
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("android.intent.action.KEYCODE_HOME");
        homeFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down that dispatchKeyEvent passed on to super finishes the activity here; the
        // event still continues to super.onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
