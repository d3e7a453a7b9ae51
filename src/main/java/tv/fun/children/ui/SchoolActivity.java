/*
 * Loads a list of videos for an album id taken from the launching intent, shows it in a menu, and
 * plays the selected item through a shared P2P download task feeding a VideoView. Control runs
 * from onCreate through loadData and requestEpisodeList to onEpisodesLoaded, which fills the
 * playlist; selection changes then request play info, onVideoInfo hands clarity data to the
 * controller, and onClarityChanged adds a P2P task whose callbacks in onResult end in
 * handlePlayInfo setting the video URI. Play failures converge on handlePlayError, which skips
 * ahead or stops. The fullscreenState bit mask and a 15-second timer drive automatic fullscreen,
 * and the reporter, playRecord and isFirstBuffer fields carry playback statistics across these
 * steps.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.fun.p2p.P2PManager;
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
import tv.fun.children.widget.VideoMenuView;
import tv.fun.children.widget.VideoScheduleView;
import tv.fun.children.widget.VideoSelectionModel;
import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.res.Resources2;
import tv.fun.flashcards.sdk.api.TaskCallback;
import tv.fun.flashcards.sdk.api.TaskManager;
import tv.fun.flashcards.f.a.a.PosterParam;
import tv.fun.flashcards.f.a.a.VideoRequest;
import tv.fun.flashcards.f.a.b.LoginResponse;
import tv.fun.flashcards.d.NetworkListener;
import tv.fun.flashcards.d.NetworkMonitor;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.d.NetworkListener.NetworkState;
import tv.fun.flashcards.common.report.ChannelInfo;
import tv.fun.flashcards.common.report.ReportAssistant;
import tv.fun.flashcards.common.report.ReportManager;
import tv.fun.flashcards.common.report.VideoReportUtil;

@SuppressLint("NewApi")
@TargetApi(17)
public final class SchoolActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener, P2PManager.ResultCallback,
		VideoClarityContainer.OnClarityChangeListener, MenuDialog.ItemClickListener,
		VideoSelectionModel.SelectionListener, NetworkListener {

	/**
	 * Defaults to "0" when absent and is parsed with Integer.parseInt as the play-history key, so
	 * a non-numeric extra throws in onCreate; the same value is sent as the album id of the list
	 * request.
	 */
	private String episodeId;
	private String videoUrl;
	private String posterId;
	/**
	 * Chooses the JSON keys used for items: "video_episode" reads episode_id and "episodes", while
	 * "video_anchor" and "video_special" read media_id and "items"; any other value falls back to
	 * the episode keys.
	 */
	private String videoType = "video_episode";
	/**
	 * Set on the first DISCONNECTED event and cleared on reconnect; while set, handlePlayError
	 * neither skips items nor shows toasts, and repeat disconnect events are ignored.
	 */
	private boolean disconnected = false;
	/**
	 * True between onPause and onResume, so resuming reloads the item that onPause stopped;
	 * onDestroy clears it.
	 */
	private boolean wasPaused;

	private EmptyView emptyView;
	DelayLoading loadingView;
	VideoView videoView;
	VideoControllerView controllerView;
	private VideoMenuView menuView;
	private VideoSelectionModel playlist;
	private View videoContainer;
	private View televisionView;
	private TextView titleView;
	private TextView positionView;
	private View backgroundView;
	private ImageView backgroundImage;
	/**
	 * Async callbacks reach the activity through this reference to run work on the UI thread.
	 */
	private WeakReference<SchoolActivity> activityRef;

	private String videoName;
	private FrameLayout.LayoutParams normalLayoutParams;
	/**
	 * The two layout params are swapped on videoContainer by enterFullscreen and exitFullscreen.
	 */
	private FrameLayout.LayoutParams fullscreenLayoutParams;

	// bit 1: fullscreen, bit 2: auto-fullscreen pending, bit 4: enter fullscreen now
	private int fullscreenState;
	/**
	 * A java.util.Timer runs its task on its own thread, which is why the scheduled task posts
	 * back with runOnUiThread.
	 */
	private Timer fullscreenTimer;
	private PowerManager.WakeLock wakeLock;
	private ImageView screenOffTips;
	private P2PManager p2pManager;
	/**
	 * Counts consecutive play errors; onPrepared resets it to zero, and handlePlayError stops
	 * playback once it reaches 3.
	 */
	private int errorRetryCount;
	/**
	 * Together with fileName, identifies the current P2P task; both are set by handleTaskAdded and
	 * cleared by cancelTask.
	 */
	private String infoHash;
	private String fileName;
	/**
	 * Becomes true once the first-buffer report for the current play has been sent; reportPlayTime
	 * sends nothing while it is false, and handleBufferError picks its report by it.
	 */
	public boolean isFirstBuffer;
	private ReportManager reporter;
	private ReportAssistant playRecord;
	private tv.fun.children.PlayProgressStore playHistory;
	/**
	 * When true, the next reportPlayProgress sends a drag-buffer report and clears the flag
	 * instead of measuring a stall.
	 */
	public boolean pendingReportEnd = false;
	private ContentValues contentValues;

	private ImageView backImage;
	private TVImageloader imageLoader;

	private Context hostContext;
	/**
	 * Written by the loader thread, shown by bitmapHandler and recycled by releaseBitmap.
	 */
	private Bitmap backBitmap;
	private Handler bitmapHandler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resources2.LayoutRes.activity_school);

		AppConfig.getInstance().loadDrawables();
		activityRef = new WeakReference<SchoolActivity>(this);
		NetworkMonitor.getInstance().addListener(this);

		hostContext = this;

		IntentFilter intentFilter = new IntentFilter();

		Intent intent = getIntent();
		// The three extras give the album id, a url and the poster id used for the background
		// image.
		episodeId = intent.getStringExtra("episodeid");
		videoUrl = intent.getStringExtra("url");
		posterId = intent.getStringExtra("posterid");

		videoType = intent
				.getStringExtra("video_type");

		// An empty id becomes "0" so the parseInt calls below and in onPause do not fail on it.
		if (TextUtils.isEmpty(episodeId)) {
			episodeId = "0";
		}

		if (TextUtils.isEmpty(videoType)) {
			videoType = "video_episode";
		}

		// Starts with only the auto-fullscreen pending bit set, so the first onPrepared arms the
		// 15-second fullscreen countdown.
		fullscreenState = 2;
		contentValues = new ContentValues();
		playHistory = new tv.fun.children.PlayProgressStore(this);
		// Saved progress is a pair of playlist index and position, passed to the playlist so it
		// can start from the remembered item.
		Pair<Integer, Integer> pair = playHistory.getPlayProgress(Integer
				.parseInt(episodeId));
		playlist = new VideoSelectionModel(pair);

		backgroundView = findViewById(Resources2.IdRes.v_defaultback);
		backgroundImage = (ImageView) findViewById(Resources2.IdRes.img_defaultback);
		backImage = (ImageView) findViewById(Resources2.IdRes.iv_back);
		emptyView = (EmptyView) findViewById(Resources2.IdRes.empty);
		loadingView = (DelayLoading) findViewById(Resources2.IdRes.loading);

		televisionView = findViewById(Resources2.IdRes.video_television);
		televisionView.setOnClickListener(this);
		titleView = (TextView) findViewById(Resources2.IdRes.tx_title);
		positionView = (TextView) findViewById(Resources2.IdRes.tx_playPosition);
		videoContainer = findViewById(Resources2.IdRes.video_container);
		menuView = (VideoMenuView) findViewById(Resources2.IdRes.video_menu_view);
		menuView.setDataSource(playlist);

		videoView = (VideoView) videoContainer
				.findViewById(Resources2.IdRes.video_view);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);

		controllerView = (VideoControllerView) videoContainer
				.findViewById(Resources2.IdRes.video_controller);

		VideoScheduleView scheduleView = (VideoScheduleView) controllerView.findViewById(Resources2.IdRes.video_schedule_view);
		ViewGroup.LayoutParams params = scheduleView.getLayoutParams();
		// The schedule view inside the controller is resized to the dimen_260 height before the
		// controller is initialised.
		params.height = getResources().getDimensionPixelSize(Resources2.DimenRes.dimen_260);
		scheduleView.setLayoutParams(params);

		controllerView.setVideoPlayer(videoView);
		controllerView.initialize(imageLoader, playlist, this, this, videoType);
		videoView.setVideoController(controllerView);

		playlist.addListener(this);
		fullscreenLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// On API 19 and above a copy of the container's params is kept, since the
		// FrameLayout.LayoutParams copy constructor exists only from that level; below it the live
		// params object itself is held.
		if (Build.VERSION.SDK_INT >= 19) {
			normalLayoutParams = new FrameLayout.LayoutParams(
					(android.widget.FrameLayout.LayoutParams) videoContainer
							.getLayoutParams());
		} else {
			normalLayoutParams = (FrameLayout.LayoutParams) videoContainer
					.getLayoutParams();
		}

		// The P2P manager is shared through PlayerHolder rather than created here; its callbacks
		// come back to onResult.
		p2pManager = PlayerHolder.instance.getPlayer();
		loadData();

		// The handler must exist before loadBackBitmap starts, because the loader thread posts
		// message 0 to it.
		initBitmapHandler();
		loadBackBitmap();
	}

	private void initBitmapHandler() {
		if (bitmapHandler == null) {
			// Created during onCreate on the main thread, so handleMessage runs there and may
			// touch backgroundImage; a bitmap already recycled and nulled by releaseBitmap is
			// skipped.
			bitmapHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						Log.v("SchoolActivity", "setImageBitmap");
						if (backBitmap != null) {
							backgroundImage.setImageBitmap(backBitmap);
						}
						break;
					}
				}
			};
		}
	}

	private void loadBackBitmap() {
		// Decodes the default background off the main thread, then signals the handler with
		// message 0 to display it.
		new Thread() {

			@Override
			public void run() {
				Log.v("SchoolActivity", "initBackBitmap");
				backBitmap = BitmapUtils.loadBitmap(hostContext,
						Resources2.DrawableRes.video_default_bk);
				bitmapHandler.sendEmptyMessage(0);
			}

		}.start();
	}

	private void requestEpisodeList(String albumId) {
		// On success the response data is parsed on the UI thread and its "data" object goes to
		// onEpisodesLoaded; a parse failure hides the loading view and shows error -1, and a
		// request error shows the code supplied by the callback.
		VideoRequest param = new VideoRequest("getvideolist", albumId, videoType, null);
		TaskManager.getInstance().getVideoList(param,
				new TaskCallback<LoginResponse>() {

					@Override
					public void onSuccess(LoginResponse result) {
						final String json = result.getData();

						activityRef.get().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject jsonObj = new JSONObject(json);
									JSONObject obj = jsonObj
											.getJSONObject("data");
									activityRef.get().onEpisodesLoaded(obj);
								} catch (JSONException e) {
									ThrowableExtension.printStackTrace(e);
									activityRef.get().loadingView.hide();
									activityRef.get().showDataError(-1);
								}
							}

						});

					}

					@Override
					public void onError(final int arg0, String arg1) {
						activityRef.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activityRef.get().loadingView.hide();
								activityRef.get().showDataError(arg0);
							}

						});
					}

				});
	}

	private void loadBackgroundImage() {
		// Without a poster id the default background simply stays visible.
		if (TextUtils.isEmpty(posterId)) {
			return;
		}
		PosterParam param = new PosterParam(posterId);
		TaskManager.getInstance().getShowDetail(param,
				new TaskCallback<LoginResponse>() {

					@Override
					public void onSuccess(LoginResponse result) {
						final String json = result.getData();

						try {
							JSONObject jsonObj = new JSONObject(json);
							// getString throws when "bgImage" is missing, which ends in the catch;
							// an empty value leaves the default background in place.
							final String bgImage = jsonObj.getString("bgImage");
							if (!TextUtils.isEmpty(bgImage)) {
								activityRef.get().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										TVImageloader.getInstance().loadGlideImage(
												backImage, bgImage);
									}
								});
								// After 2000 ms the default background is hidden and its bitmap
								// recycled, leaving the loaded poster image visible; request
								// errors are ignored and change nothing.
								backImage.postDelayed(new Runnable() {
									@Override
									public void run() {
										backgroundView.setVisibility(View.GONE);
										releaseBitmap();
									}

								}, 2000);

							}
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}

					}

					@Override
					public void onError(final int arg0, String arg1) {
					}

				});
	}

	public void releaseBitmap() {
		Log.v("SchoolActivity", "releaseBitmap");
		// The recycled check and nulling let this run more than once, from the poster path and
		// again from onDestroy.
		if (backBitmap != null && !backBitmap.isRecycled()) {
			backBitmap.recycle();
			backBitmap = null;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registers the network monitor and the home-key receiver here; onPause undoes both.
		NetworkMonitor.getInstance().register();

		registerHomeReceiver();
		// onPause stopped playback, so coming back from a pause reloads the current item, which
		// resumes from the position onPause stored.
		if (playlist != null && wasPaused) {
			playlist.reloadCurrent();
		}
		wasPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		NetworkMonitor.getInstance().unregister();

		clearFullscreenHint();

		// Progress is saved as current index and position under the episode key, and the position
		// is also kept in playlist.pageSize so handlePlayInfo seeks back to it on reload.
		playHistory.savePlayProgress(Integer.parseInt(episodeId),
				playlist.getCurrentIndex(), videoView.getCurrentPosition());
		playlist.pageSize = videoView.getCurrentPosition();
		videoView.stopPlayback();
		// Item state 0 is what this class sets after stopping playback, as opposed to 1 after
		// starting and 2 after pausing.
		playlist.setItemState(playlist.getCurrentIndex(), 0);


		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
		}
		wasPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wasPaused = false;

		NetworkMonitor.getInstance().removeListener(this);
		// Stops any pending fullscreen timer and cancels the P2P task before drawables and the
		// bitmap are released.
		cancelFullscreenTimer();

		cancelTask();
		AppConfig.getInstance().releaseDrawables();

		releaseBitmap();
	}

	/**
	 * Returns true only when the back press is consumed by leaving fullscreen; otherwise it
	 * returns false so the default back handling continues, and the back-exit report is sent only
	 * when no screen-off tips were hidden.
	 */
	public boolean handleBackPressed() {
		boolean handled = true;
		if ((fullscreenState & 1) != 0) {
			exitFullscreen(true);
			hideScreenOffTips();
			Log.v("SchoolActivity", "onBackPressed EXIT FULLSCREEN");
		} else {
			if (!hideScreenOffTips()) {
				Log.v("SchoolActivity", "onBackPressed exit");
				reportBackExit();
			}
			handled = false;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// While the network is down, clicks only show an error toast.
		if (NetworkMonitor.getInstance().getNetworkState() == NetworkState.DISCONNECTED) {
			ToastUtils.showToast(this, getString(Resources2.StringRes.error_network),
					Toast.LENGTH_SHORT);
			return;
		}
		if (v.getId() == Resources2.IdRes.video_television) {
			enterFullscreen();
		}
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

	@SuppressLint("InvalidWakeLockTag")
	private void acquireWakeLock() {
		// The keep-screen-on flag and a bright wake lock are both used; the lock is created once
		// and re-acquired after onStop released it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (wakeLock == null) {
			PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pMgr
					.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "SchoolActivity");
			wakeLock.acquire();
		} else if (wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
	}

	void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void scheduleFullscreenHint() {
		// Any earlier countdown is cancelled first, so only one timer is ever pending.
		cancelFullscreenTimer();
		fullscreenTimer = new Timer();
		final long DELAY = 15000;
		fullscreenTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Checked on the timer thread: the countdown acts only if auto-fullscreen is still
				// pending and the player is not already fullscreen.
				if ((fullscreenState & 2) != 0
						&& (fullscreenState & 1) == 0) {
					activityRef.get().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideScreenOffTips();
							ToastUtils.showToastById(activityRef.get(), Resources2.StringRes.full_screen_tips,
									Toast.LENGTH_SHORT);
							// Trace from state 2: (2 & ~2) | 4 gives 4, the next test clears bit 4
							// back to 0, and enterFullscreen then sets bit 1.
							fullscreenState = (fullscreenState & ~2) | 4;

							if ((fullscreenState & 4) != 0) {
								fullscreenState &= ~4;
								enterFullscreen();
							}
						}

					});
				}
			}
		}, DELAY);
	}

	private void cancelFullscreenTimer() {
		if (fullscreenTimer != null) {
			fullscreenTimer.cancel();
			fullscreenTimer = null;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.v("SchoolActivity", "dispatchKeyEvent:" + event.getKeyCode());

		// In fullscreen the controller gets each key first and a consumed key stops here.
		if ((fullscreenState & 1) != 0
				&& controllerView.dispatchKeyEvent(event)) {
			return true;
		}

		// Any key while auto-fullscreen is pending restarts the 15-second countdown, so fullscreen
		// only starts after 15 seconds without input.
		if ((fullscreenState & 2) != 0) {
			clearFullscreenHint();
			showFullscreenHint(true);
		}

		// Back or escape key-down goes to handleBackPressed; if it is not consumed the event falls
		// through to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
						.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)
				&& handleBackPressed()) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Clears the pending bit and the timer, so auto-fullscreen cannot fire until
	 * showFullscreenHint or the initial state arms it again.
	 */
	public void clearFullscreenHint() {
		fullscreenState &= ~2;
		cancelFullscreenTimer();
	}

	/**
	 * Sets the pending bit; the countdown is restarted only when resetMessage is true.
	 */
	public void showFullscreenHint(boolean resetMessage) {
		fullscreenState |= 2;
		if ((fullscreenState & 2) != 0
				&& resetMessage) {
			scheduleFullscreenHint();
			Log.v("SchoolActivity", "resetFullscreenMessage");
		}
	}

	@Override
	public void onItemClick(DialogInterface dialog, MenuDialog.MenuItem item, View view) {
		// A menu item view with id 1 shows the screen-off tips; the dialog is dismissed in every
		// case.
		if (view.getId() == 1) {
			ToastUtils.showScreenOffTips(view);
		}
		dialog.dismiss();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// A successful prepare ends any run of errors, so the retry count restarts from zero.
		errorRetryCount = 0;
		controllerView.setVideoTitle(videoName);
		if ((fullscreenState & 2) != 0) {
			scheduleFullscreenHint();
		}

		int videoDuration = mediaPlayer.getDuration();
		// The duration is given in milliseconds and shown in seconds, e.g. 125000 ms gives 125 s,
		// formatted as "02:05".
		CharSequence duretion = DateUtils.formatElapsedTime(videoDuration / 1000);
		positionView.setText(duretion);

		int totalBufferTime = mediaPlayer.getDuration();

		// Sends the first-buffer report with result code "0", then sets isFirstBuffer so later
		// play-time reports are sent.
		reporter.getFirstBufferReport().setResultCode("0");
		VideoReportUtil.reportFirstBuffer(reporter, playRecord);

		this.isFirstBuffer = true;
		// The duration is stored as the total buffer time, which onCompletion uses as the end
		// position.
		playRecord.setTotalBufferTime(totalBufferTime);
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e("SchoolActivity", "onError what = " + what + ", extra = " + extra);
		// Every player error goes through handlePlayError, and true tells the player the error was
		// handled.
		handlePlayError("player-onError");
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {

		reporter.getPlayTimeReport().setEndReason("0");
		// At completion the end position is the full duration recorded in onPrepared, reported
		// with end reason "0".
		playRecord.setEndPostion(playRecord.getTotalBufferTime());
		this.reportPlayTime(false);

		// After destruction nothing more is selected; otherwise the assistant is marked reported
		// and the next item is chosen, which calls back into onItemStateChanged.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
				&& isDestroyed()) {
			return;
		}
		this.setRecordFirstBuffer(true);
		playlist.selectNext();
	}

	@Override
	public void onItemStateChanged(int oldSelection, int newSelection) {
		if (NetworkMonitor.getInstance().getNetworkState() == NetworkState.DISCONNECTED) {
			ToastUtils.showToast(this, getString(Resources2.StringRes.error_network),
					Toast.LENGTH_SHORT);
			return;
		}
		// Selecting the current item again toggles between pause (state 2) and play (state 1)
		// without any request.
		if (oldSelection == newSelection) {
			if (videoView.isPlaying()) {
				videoView.pause();
				playlist.setItemState(newSelection, 2);
			} else {
				videoView.start();
				playlist.setItemState(newSelection, 1);
			}
		} else {
			// Switching items closes the previous play-time report with end reason "2" unless it
			// was already reported.
			if (reporter != null
					&& !reporter.getReportAssistant().isReported()) {
				// The position is cut to whole seconds, e.g. 12345 ms gives 12 s and records
				// 12000.
				setRecordPosition(getPlayedSeconds() * 1000);
				reporter.getPlayTimeReport().setEndReason("2");
				this.reportPlayTime(false);
			}

			updateTitle();
			controllerView.reset();
			JSONObject item = playlist.getItem(newSelection);

			VideoRequest param = null;
			try {
				// The id field depends on videoType through getPlayableId.
				param = new VideoRequest(getPlayableId(item), videoType, null);
			} catch (JSONException e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			TaskManager.getInstance().getVideoPlay(param,
					new TaskCallback<LoginResponse>() {

						@Override
						public void onSuccess(final LoginResponse r) {
							activityRef.get().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The play-info JSON is handled on the UI thread by
									// onVideoInfo, which passes clarity data to the controller.
									onVideoInfo(r.getData());
								}
							});
						}

						@Override
						public void onError(int arg0, String arg1) {
							activityRef.get().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									activityRef.get().showDataError(-1);
								}
							});
							// Runs on the callback's thread; handlePlayError itself moves its UI
							// work onto the UI thread.
							handlePlayError("get video play info error");
						}

					});
		}
	}

	public String getPlayableId(JSONObject item) throws JSONException {
		// getString throws JSONException when the selected key is missing, so callers catch it.
		if (TextUtils.equals(videoType, "video_episode")) {
			return item.getString("episode_id");
		} else if (TextUtils.equals(videoType,
				"video_anchor")) {
			return item.getString("media_id");
		} else if (TextUtils.equals(videoType,
				"video_special")) {
			return item.getString("media_id");
		}
		return item.getString("episode_id");
	}

	@Override
	public void onClarityChanged(int index, String fspUrl, boolean seekTo,
			boolean forceReport) {
		// An empty url goes straight to the error path and leaves the current playback running.
		if (TextUtils.isEmpty(fspUrl)) {
			handlePlayError("fspUrl empty");
			return;
		}

		// The running play-time report is closed at the current position before a fresh report is
		// started for the new stream.
		if (reporter != null) {
			setRecordPosition(videoView.getCurrentPosition());
			this.reportPlayTime(forceReport);
		}
		// The position is read before stopPlayback ends the current playback, so it can be reused
		// as the seek target.
		int seekPosition = videoView.getCurrentPosition();
		videoView.stopPlayback();
		this.resetFirstBuffer();
		this.startPlayReport();
		playRecord.setClarity(VideoReportUtil
				.getVideoRateCode(controllerView.getClarity()));

		JSONObject currentItem = playlist.getCurrentItem();
		String mediaId = null;
		try {
			mediaId = getPlayableId(currentItem);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		playRecord.setSerialId(mediaId);
		// With seekTo a positive position is stored for handlePlayInfo and looping is kept;
		// without it looping is turned off and any position stored earlier, for example by
		// onPause, stays.
		if (seekTo) {
			if (seekPosition > 0) {
				playlist.pageSize = seekPosition;
			}
			controllerView.setLooping(controllerView.isLooping());
		} else {
			controllerView.setLooping(false);
		}
		// The previous P2P task is cancelled before the new one is added, so only one task is
		// tracked in infoHash and fileName.
		cancelTask();
		p2pManager.addTask(fspUrl, FormatUtils.getMediaName(fspUrl), false,
				this);
	}

	@Override
	public void onResult(int action, int status, int result, JSONObject jsObj) {
		// Callbacks arriving after destruction are dropped.
		if (this.isDestroyed()) {
			return;
		}
		// A nonzero status is an error; otherwise action 1 means the task was added and action 2
		// carries progress, and other actions are ignored.
		if (status != 0) {
			Log.e("SchoolActivity", "onP2PResponse Error status = " + status
					+ ", mode = " + result);
			handlePlayError("p2p");
		} else {
			switch (action) {
			case 1:
				handleTaskAdded(jsObj);
				break;
			case 2:
				handleTaskProgress(result, jsObj);
				break;
			}
		}
	}

	/**
	 * Returns true only when the tips were visible and got hidden; dropping the reference makes
	 * later calls return false until onEpisodesLoaded shows them again.
	 */
	private boolean hideScreenOffTips() {
		boolean handled = true;
		if (screenOffTips != null && screenOffTips.getVisibility() == View.VISIBLE) {
			screenOffTips.setVisibility(View.GONE);
			screenOffTips = null;
			Log.v("SchoolActivity", "hide screenoff tips");
		} else {
			handled = false;
		}
		return handled;
	}

	private void handleTaskAdded(JSONObject jsObj) {
		if (jsObj == null) {
			handlePlayError("p2p");
			return;
		}
		// A missing error_code reads as -1, so only an explicit 0 counts as success.
		int err = jsObj.optInt("error_code", -1);
		if (err != 0) {
			Log.e("SchoolActivity", "onAddTask Error errorCode = " + err);
			handlePlayError("p2p");
			return;
		}

		infoHash = jsObj.optString("infohash", "");
		fileName = jsObj.optString("file_name", "");
		// Mode 32 asks for the play address, which comes back through onResult as action 2 and is
		// handled in handlePlayInfo.
		p2pManager.queryTask(fileName, infoHash, 32,
				this);
	}

	private void handleTaskProgress(int mode, JSONObject jsObj) {
		if (jsObj == null) {
			handlePlayError("p2p");
			return;
		}
		// 32: play address, 1154: download progress
		switch (mode) {
		case 32:
			handlePlayInfo(jsObj);
			break;

		case 1154:
			int downloadSpeed = jsObj.optInt("download_speed", 0);
			int progressForUI = jsObj.optInt("progress_for_ui", 0);
			// Speed and progress default to 0 when absent and only update the controller display.
			controllerView.updateProgress(downloadSpeed, progressForUI);
			break;
		}
	}

	private void handlePlayInfo(JSONObject jsObj) {
		String playUrl = jsObj.optString("play_url", "");
		if (TextUtils.isEmpty(playUrl)) {
			handlePlayError("playUrl empty");
			return;
		}
		try {
			int[] actions = { 1, 6 };
			p2pManager.batchManageTask(fileName, infoHash, actions, this);

			videoView.setVideoURI(Uri.parse(playUrl));

			// The stored position is applied once and then cleared, so later play URLs for the
			// same item start from the beginning.
			if (playlist.pageSize != 0) {
				videoView.seekTo(playlist.pageSize);
				playlist.pageSize = 0;
			}
		} catch (Exception e) {
			// Any exception while setting up the task or the URI goes to the error path.
			handlePlayError("onQueryAddress exception");
		}
	}

	/**
	 * Skipped after destruction; the P2P task is cancelled at once, UI changes are posted to the
	 * UI thread, and the statistics are reported on the calling thread.
	 */
	private void handlePlayError(final String errInfo) {
		if (this.isDestroyed())
			return;
		cancelTask();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				controllerView.onPlayError();

				// While disconnected, no skip or toast happens. The reconnect path in
				// onNetworkStateChanged reloads the current item instead.
				if (!disconnected) {
					int err;
					// Trace: errors with the count at 0, 1 and 2 each skip to the next item and
					// raise it to 1, 2 and 3; the next error stops playback, shows the general
					// error toast and resets the count to 0.
					if (errorRetryCount >= 3) {
						err = Resources2.StringRes.play_video_error;
						errorRetryCount = 0;
						videoView.stopPlayback();
					} else {
						err = Resources2.StringRes.play_current_video_error;
						errorRetryCount++;
						playlist.selectNext();
					}
					ToastUtils.showToastById(activityRef.get(), err,
							Toast.LENGTH_LONG);
				}
			}
		});
		handleBufferError(errInfo);
	}

	private void cancelTask() {
		// Both ids are needed to address the task; clearing them afterwards makes a second call do
		// nothing.
		if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(infoHash)) {
			int[] actions = { 7, 2, 5 };
			p2pManager.batchManageTask(fileName, infoHash, actions, null);
			infoHash = null;
			fileName = null;
		}
	}

	private void enterFullscreen() {
		// Clears the pending bit and sets the fullscreen bit, so the auto-fullscreen timer no
		// longer acts.
		controllerView.applyClarity();
		fullscreenState &= ~2;
		fullscreenState |= 1;
		controllerView.setFullScreen(true);
		menuView.setVisibility(View.GONE);

		titleView.setVisibility(View.GONE);
		positionView.setVisibility(View.GONE);
		televisionView.setVisibility(View.GONE);

		videoContainer.setLayoutParams(fullscreenLayoutParams);
		// A paused or stopped video is started when entering fullscreen, and its menu item is
		// marked playing (state 1) and redrawn.
		if (!videoView.isPlaying()) {
			videoView.start();
			int selection = playlist.getCurrentIndex();
			playlist.setItemState(selection, 1);
			menuView.refreshItem(selection);
		}
	}

	private void exitFullscreen(boolean changeClarity) {
		// Clears only the fullscreen bit; the pending bit stays as it was.
		controllerView.resetClarity();
		fullscreenState &= ~1;
		controllerView.setFullScreen(false);

		titleView.setVisibility(View.VISIBLE);
		positionView.setVisibility(View.VISIBLE);

		videoContainer.setLayoutParams(normalLayoutParams);
		televisionView.setVisibility(View.VISIBLE);
		// Focus returns to the television view so the D-pad can re-enter fullscreen from it.
		televisionView.requestFocus();
		menuView.setVisibility(View.VISIBLE);
	}

	final void showDataError(int error) {
		// The code is appended to the message, e.g. -1 after a parse failure.
		ToastUtils.showToast(this, getString(Resources2.StringRes.str_getdata_failed) + error,
				Toast.LENGTH_SHORT);
	}

	final void loadData() {
		emptyView.setVisibility(View.GONE);
		loadingView.show();

		// TaskManager is given this activity as context before the two requests are made.
		TaskManager.getInstance().setContext(this);
		requestEpisodeList(episodeId);
		loadBackgroundImage();
	}

	final void onEpisodesLoaded(JSONObject obj) {
		loadingView.hide();
		emptyView.setVisibility(View.GONE);
		televisionView.setVisibility(View.VISIBLE);
		televisionView.requestFocus();
		titleView.setVisibility(View.VISIBLE);
		positionView.setVisibility(View.VISIBLE);
		videoContainer.setVisibility(View.VISIBLE);

		// The screen-off tips image is shown only when the play history says so; hideScreenOffTips
		// removes it later.
		if (playHistory.shouldShowScreenOffTip()) {
			screenOffTips = (ImageView) findViewById(Resources2.IdRes.screen_off_tips);
			screenOffTips.setImageResource(Resources2.DrawableRes.screen_off_tips);
			screenOffTips.setVisibility(View.VISIBLE);
		}

		// optJSONArray gives null when the expected key is missing.
		playlist.setData(getEpisodeArray(obj));
		updateTitle();
		controllerView.refreshSchedule();

		menuView.setVisibility(View.VISIBLE);
		menuView.refresh();

	}

	private JSONArray getEpisodeArray(JSONObject obj) {
		if (TextUtils.equals(videoType, "video_episode")) {
			return obj.optJSONArray("episodes");
		} else if (TextUtils.equals(videoType,
				"video_anchor")) {
			return obj.optJSONArray("items");
		} else if (TextUtils.equals(videoType,
				"video_special")) {
			return obj.optJSONArray("items");
		}
		return obj.optJSONArray("episodes");
	}

	private void updateTitle() {
		try {
			JSONObject item = playlist.getCurrentItem();
			if (item != null) {
				// A missing "name" throws and the title stays as it was.
				String name = item.getString("name");
				titleView.setText(getString(Resources2.StringRes.str_player_title)
						+ name);
			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	final void onVideoInfo(String json) {
		try {
			JSONObject torrent = new JSONObject(json);
			controllerView.reset();
			// The name is kept for onPrepared, and the "torrents" array becomes the clarity
			// choices.
			videoName = torrent.optString("name");
			controllerView.setClarityData(torrent.optJSONArray("torrents"));
			updateTitle();
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public void onNetworkStateChanged(NetworkState state) {
		Log.v("SchoolActivity", "OnConnectChanged:" + state);
		switch (state) {
		case CONNECTED:
			// Only a reconnect after a recorded disconnect reloads the current item, which seeks
			// to the position saved at disconnect.
			if (playlist != null && disconnected) {
				Log.v("SchoolActivity", "onNetworkConnected,restart");
				playlist.reloadCurrent();
				disconnected = false;
			}
			break;
		case DISCONNECTED:
			if (disconnected) {
				return;
			}

			// The first disconnect leaves fullscreen, saves progress as onPause does and stops
			// playback.
			clearFullscreenHint();
			exitFullscreen(false);
			disconnected = true;

			playHistory.savePlayProgress(Integer.parseInt(episodeId),
					playlist.getCurrentIndex(), videoView.getCurrentPosition());
			playlist.pageSize = videoView.getCurrentPosition();
			videoView.stopPlayback();
			playlist.setItemState(playlist.getCurrentIndex(), 0);
			break;
		default:
			break;
		}
	}

	private void initPlayRecord() {
		reporter = VideoReportUtil.createReporters();
		playRecord = reporter.getReportAssistant();
		// The start position is 0 unless the saved progress index matches the current item, in
		// which case the saved position is used.
		playRecord.setStartPostion(0L);
		Pair<Integer, Integer> position = playHistory.getPlayProgress(Integer
				.parseInt(episodeId));
		if (position != null && playlist.getCurrentIndex() == position.first.intValue()) {
			playRecord.setStartPostion(position.second.intValue());
		}
	}

	public void reportBackExit() {
		Log.e("SchoolActivity", "onBackDoReport()");

		if (reporter == null) {
			return;
		}

		// If the first buffer was reported, play time is sent with end reason "1" at the
		// whole-second position; otherwise a first-buffer report with code "-3" is sent and the
		// flag is set so it is not sent twice.
		if (this.isFirstBuffer) {
			playRecord.setEndPostion(getPlayedSeconds() * 1000);
			reporter.getPlayTimeReport().setEndReason("1");
			this.reportPlayTime(false);
		} else {
			reporter.getFirstBufferReport().setResultCode("-3");
			VideoReportUtil.reportFirstBuffer(reporter, playRecord);
			this.isFirstBuffer = true;
		}
	}

	public void reportBeforePlay() {

		if (reporter == null) {
			return;
		}
		// Used when an error occurs before the first buffer: sends code "-1" and marks play time
		// as reported.
		reporter.getFirstBufferReport().setResultCode("-1");
		VideoReportUtil.reportFirstBuffer(reporter, playRecord);

		VideoReportUtil.setPlayTimeReported(true);
		this.isFirstBuffer = true;
	}

	public void reportPlayProgress() {
		if (this.pendingReportEnd) {
			// The drag-buffer time runs from startStuckTime to now and is reported with "-1"
			// codes.
			reporter.getDragBufferReport().setBufferTime(
					System.currentTimeMillis() - playRecord.startStuckTime);
			reporter.getDragBufferReport().setResultCode("-1");
			reporter.getDragBufferReport().setEndReason("-1");
			VideoReportUtil.reportDragBuffer(playRecord, reporter);
			this.pendingReportEnd = false;
		} else {
			playRecord.endStuckTime = System.currentTimeMillis();

			// Example: start 1000 and end 1400 give 400 ms, above the 150 ms limit, so stuckNum
			// rises by one; a start time of 0 or less gives a buffer time of 0.
			if (playRecord.startStuckTime > 0L) {
				playRecord.bufferTime = (playRecord.endStuckTime - playRecord.startStuckTime);
				if (playRecord.bufferTime > 150L) {
					playRecord.stuckNum += 1L;
				}
			} else {
				playRecord.bufferTime = 0L;
			}

			// Stalls over 150 ms after the first buffer add to the total, send a stuck report, and
			// close play time with end reason "10".
			if ((this.isFirstBuffer) && (playRecord.bufferTime > 150L)) {
				playRecord.totalStuckTime += playRecord.bufferTime;
				reporter.getPlayStuckReport().setStuckType("-1");
				VideoReportUtil.reportStuckBuffer(playRecord, reporter);

				reporter.getPlayTimeReport().setEndReason("10");
				playRecord.setEndPostion(getPlayedSeconds() * 1000);
				this.reportPlayTime(false);
			}
		}
	}

	/**
	 * Does nothing when no reporter or assistant exists yet.
	 */
	public void setRecordPosition(int pos) {
		if (reporter != null) {
			ReportAssistant assistant = reporter.getReportAssistant();
			if (assistant != null) {
				assistant.setEndPostion(pos);
			}
		}
	}

	public void setRecordFirstBuffer(boolean isReported) {
		if (reporter != null) {
			ReportAssistant assistant = reporter.getReportAssistant();
			if (assistant != null) {
				assistant.setReported(isReported);
			}
		}
	}

	public void startPlayReport() {
		// initPlayRecord must run first, because it creates the reporter and playRecord used by
		// the rest of this method.
		initPlayRecord();
		setPlayType(getPlayerType());

		reportChannelInfo();
		VideoReportUtil.setPlayTimeReported(false);
		// Report start times use elapsedRealtime, while the first-buffer time uses wall-clock
		// milliseconds.
		reporter.getFirstBufferReport().setStartTime(SystemClock.elapsedRealtime());
		reporter.getPlayTimeReport().setStartTime(SystemClock.elapsedRealtime());
		playRecord.setFirstBufferTime(System.currentTimeMillis());
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// The total received byte count is taken as the starting network figure only on KitKat
			// and above.
			playRecord.setCurrentNetRate(TrafficStats.getTotalRxBytes());
		}
	}

	private void reportChannelInfo() {
		// mtype stays empty, and the channel fields are set to fixed values for each play.
		String mtype = "";

		playRecord.setMediaType("1");
		playRecord.retryCount = 2;

		Log.d("SchoolActivity", new StringBuilder().append("channel mtype:")
				.append(mtype).toString());

		playRecord.setMediaId(episodeId);

		ChannelInfo.getInstance().setSourceType("1");
		ChannelInfo.getInstance().setChannelType("2");
		ChannelInfo.getInstance().setMtype(mtype);
		ChannelInfo.getInstance().setChannelId("1");
		ChannelInfo.getInstance().setColumnId("1");
		ChannelInfo.getInstance().setPosition("1");
		ChannelInfo.getInstance().setBlockId("1");
	}

	/**
	 * Always 2, recorded as the player type by setPlayType.
	 */
	private int getPlayerType() {
		return 2;
	}

	public void setPlayType(int playType) {
		if (playRecord != null) {
			playRecord.setPlayerType(String.valueOf(playType));
		}
	}

	public ReportAssistant getPlayRecord() {
		return this.playRecord;
	}

	public void resetFirstBuffer() {
		// Clears both the shared first-buffer flag and the local one before a new stream starts.
		VideoReportUtil.setFirstBufferReported(false);
		isFirstBuffer = false;
	}

	public void saveRecord() {
		VideoReportUtil.reportPlayError(playRecord);
	}

	public int getPlayedSeconds() {
		// Integer division truncates, e.g. 59999 ms gives 59 seconds.
		return videoView.getCurrentPosition() / 1000;
	}

	public void reportPlayTime(boolean forceReport) {
		Log.e("SchoolActivity", "doPlayTimeReport()");
		// Forcing the report overrides any earlier end reason with "3".
		if (forceReport) {
			reporter.getPlayTimeReport().setEndReason("3");
		}

		if (isFirstBuffer) {
			Log.e("SchoolActivity", "isFirstBuffer=" + isFirstBuffer);
			VideoReportUtil.reportPlayTime(reporter,
					reporter.getReportAssistant());
		}
	}

	public void handleBufferError(String playStat) {
		Log.i("SchoolActivity", "handleBufferError, error:" + playStat);

		// Before the first buffer the error counts as a failed start; afterwards it is treated as
		// a stall; the error record is saved in both cases.
		if (!this.isFirstBuffer)
			reportBeforePlay();
		else {
			reportPlayProgress();
		}

		saveRecord();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key-down finishes the activity before the default handling.
		if (event.getAction() == android.view.KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		final String reasonKey = "reason";
		final String reasonGlobalActions = "globalactions";
		final String reasonRecentApps = "recentapps";
		final String reasonHomeKey = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A KEYCODE_HOME broadcast finishes the activity; a close-system-dialogs broadcast
			// does so only for the homekey or recentapps reasons.
			if (action.equalsIgnoreCase("android.intent.action.KEYCODE_HOME")) {
				boolean isLongPressed = intent.getBooleanExtra(
						"isLongPressed", false);
				Log.d("SchoolActivity", "receive home key + " + isLongPressed
						+ " finish!!");
				finish();
			}
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null) {
					Log.e("SchoolActivity", "action:" + action + ",reason:"
							+ reason);
					if (reason.equals(reasonHomeKey)) {
						finish();
					} else if (reason.equals(reasonRecentApps)) {
						finish();
					}
				}
			}
		}
	};

	/**
	 * Called on each onResume and paired with the unregister in onPause, so the receiver is
	 * registered at most once at a time.
	 */
	private void registerHomeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.KEYCODE_HOME");
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeKeyReceiver, filter);
	}
}
