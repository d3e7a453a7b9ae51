/*
 * Draws the playback overlay over a PlayerControl: title, state icon, progress bar, loading view,
 * schedule list and option panel, with top and bottom masks while controls are shown. Keys arrive
 * through dispatchKeyEvent: OK toggles pause, left and right move the bar on key-down and seek on
 * key-up, up and down open the schedule, MENU opens the option panel, and back closes what is
 * shown. updateProgress, seekTarget and the pendingFlags bits track seeks and loading, while a
 * main-looper handler fires the 2 s seek check, the 60 s loading timeout and the 3 s control hide.
 * setVideoPlayer must run before updateProgress or setVideoTitle.
 */
package tv.fun.children.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

import tv.fun.children.util.ToastUtils;
import tv.fun.children.video.PlaybackListener;
import tv.fun.children.video.PlayerControl;
import tv.fun.flashcards.memory.TVImageloader;
import tv.fun.flashcards.res.Resources2.DrawableRes;
import tv.fun.flashcards.res.Resources2.IdRes;
import tv.fun.flashcards.res.Resources2.StringRes;
import tv.fun.flashcards.res.Resources2.StyleableRes;

public class VideoControllerView extends FrameLayout implements Handler.Callback, SeekBar.OnSeekBarChangeListener, Runnable, PlaybackListener,
		VideoClarityContainer.OnPlayOptionListener
{
	private static final int WHAT_LOADING_TIMEOUT = 1;

	private static final int WHAT_CONTROLLER_TIMEOUT = 2;

	/**
	 * WHAT_SEEK is guarded by pendingFlags bit 0x1 and WHAT_LOADING_TIMEOUT by bit 0x2, so each is
	 * queued at most once at a time.
	 */
	private static final int WHAT_SEEK = 0;

	// 计时标记: 0x1：Seek检查计时中；0x2：加载超时计时中（1分钟）
	private int pendingFlags;

	/**
	 * 视频播放器
	 */
	private PlayerControl videoPlayer;

	/**
	 * The model given to initialize; selectNext is called on it when a key seek reaches the end of
	 * a video that is not looping.
	 */
	private VideoSelectionModel playbackCallback;

	/**
	 * 是否全屏
	 */
	private boolean fullScreen;

	/**
	 * Set when OK pauses playback; applySeek then shows the pause icon instead of only hiding the
	 * loading view.
	 */
	private boolean paused;
	/**
	 * True after a key seek; the -1 branch of updateProgress holds the bar still until playback
	 * reaches the bar's time.
	 */
	private boolean seeking;

	/**
	 * Read by onDraw to decide whether the masks are drawn.
	 */
	private boolean controlsVisible;

	/**
	 * 播放错误事件监听
	 */
	private MediaPlayer.OnErrorListener errorListener;

	/**
	 * 加载计时、Seek目标更新和控制条时间隐藏计时处理
	 */
	private Handler handler;

	private ImageView iconView;

	private TextView titleView;

	private VideoLoadingView loadingView;

	private VideoProgressBar progressBar;

	private VideoScheduleView scheduleView;
	/**
	 * Option panel; its play-order and video-mode choices come back here through the
	 * OnPlayOptionListener methods.
	 */
	private VideoClarityContainer clarityContainer;

	/**
	 * 播放画面控制信息蒙板
	 */
	private Drawable topMask, bottomMask;

	/**
	 * 蒙板高度
	 */
	private int maskHeight;

	/**
	 * Seek状态：
	 * -2：拖动进度条；
	 * -1：正常播放；
	 * 其他：Seek目标时间
	 */
	private int seekTarget;
	/**
	 * Copied into scheduleView.contentType by initialize.
	 */
	private String videoId;
	public VideoControllerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VideoControllerView(Context context)
	{
		super(context);
	}

	public VideoControllerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// A FrameLayout skips onDraw by default; this turns it on so the masks get drawn.
		setWillNotDraw(false);

		seekTarget = -1;
		// Bound to the main looper so that handleMessage, which changes views, runs on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper(), this);

		TypedArray arr = context.obtainStyledAttributes(attrs, StyleableRes.VideoController);
		topMask = arr.getDrawable(StyleableRes.VideoController_topMask);
		bottomMask = arr.getDrawable(StyleableRes.VideoController_bottomMask);
		// Defaults to 238 px when the attribute is missing.
		maskHeight = arr.getDimensionPixelSize(StyleableRes.VideoController_maskHeight, 238);
		arr.recycle();
	}
	public final void applyClarity(){
		clarityContainer.applyClarity();
	}
	public final void resetClarity(){
		clarityContainer.resetClarity();
	}

	public final String getClarity(){
		return clarityContainer.getClarity();
	}
	/**
	 * 初始化视频列表、画质选择和错误监听
	 * @param scheduleModel 视频列表数据源
	 * @param clarityListener 视频画质选择回调接口
	 */
	public final void initialize(TVImageloader imgLoader, VideoSelectionModel scheduleModel, VideoClarityContainer.OnClarityChangeListener clarityListener,
								 MediaPlayer.OnErrorListener errorListener, String videoType)
	{
		this.errorListener = errorListener;

		// The schedule view reads from the model and is registered as its listener; the same model
		// becomes playbackCallback.
		scheduleView.dataSource = scheduleModel;
		scheduleModel.addListener(scheduleView);
		scheduleView.imageLoader = imgLoader;
		clarityContainer.clarityListener = clarityListener;

		playbackCallback = scheduleModel;
		videoId = videoType;
		scheduleView.contentType = videoId;
	}

	public final void refreshSchedule(){
		scheduleView.adapter.notifyDataSetChanged();
	}

	/**
	 * 设置循环播放
	 * @param isLoop 是否循环播放
	 */
	public final void setLooping(boolean isLoop)
	{
		clarityContainer.setLooping(isLoop);
	}

	public final boolean isLooping()
	{
		// Index 1 of the play-order list means looping, matching VideoClarityContainer.setLooping.
		return (clarityContainer.playOrderLayout.getSelectedIndex() == 1);
	}

	public final void setClarityData(JSONArray clarityArray)
	{
		// A null array is ignored and the previous clarity data stays.
		if(clarityArray != null){
			clarityContainer.setClarityData(clarityArray);
		}
	}

	public void setVideoTitle(String title)
	{
		// Clears any pending seek target for the new item; the total time comes from the player.
		seekTarget = -1;

		titleView.setText(title);

		progressBar.setTotalTime(videoPlayer.getDuration());
	}

	public void setVideoPlayer(PlayerControl player)
	{
		videoPlayer = player;
	}

	public void setFullScreen(boolean isFullScreen)
	{
		fullScreen = isFullScreen;
		paused = seeking = false;
		// Only in full screen can the view take focus and so receive key events; leaving full
		// screen hides every control.
		setFocusable(isFullScreen);
		if (isFullScreen)
		{
			requestFocus();
		}
		else
		{
			hideControls();
		}
	}

	/**
	 * Clears the seek and progress state before a new item, then shows the loading view with its
	 * timeout until the item starts.
	 */
	public void reset()
	{
		seekTarget = -1;
		seeking = paused = false;
		// Only the seek-check bit is cleared here; onReset then keeps an armed loading timeout
		// rather than restarting it.
		pendingFlags &= ~0x1;
		handler.removeMessages(WHAT_SEEK);
		progressBar.setTime(0, 0);
		onReset();
	}

	/**
	 * Hides the loading view and stops the loading timeout after a play error.
	 */
	public void onPlayError()
	{
		pendingFlags &= ~0x2;
		handler.removeMessages(WHAT_LOADING_TIMEOUT);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onReset()
	{
		loadingView.setVisibility(View.VISIBLE);

		// Arms the 60 s timeout only when bit 0x2 is clear, so repeated calls keep the first
		// deadline instead of queueing more messages.
		if ((pendingFlags & 0x2) == 0)
		{
			pendingFlags |= 0x2;

			handler.sendEmptyMessageDelayed(WHAT_LOADING_TIMEOUT, 60000);
		}
	}
	@Override
	public void onStart()
	{
		seekTarget = -1;

		// Clearing bit 0x2 and dropping the queued message means the loading timeout cannot fire
		// once playback starts.
		pendingFlags &= ~0x2;

		handler.removeMessages(WHAT_LOADING_TIMEOUT);

		loadingView.setVisibility(View.GONE);

		hideControls();
	}

	@Override
	public void onPause()
	{
		// Outside full screen a pause shows nothing.
		if (fullScreen)
		{
			showControls(DrawableRes.ic_pause);
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case WHAT_CONTROLLER_TIMEOUT:
			{
				hideControls();
			}
			break;

			case WHAT_LOADING_TIMEOUT:
			{
				// The bit is checked as well, so a timeout that was cleared is ignored; the report
				// passes a null MediaPlayer, so the error listener has to accept null.
				if ((pendingFlags & 0x2) != 0)
				{
					if (errorListener != null)
					{
						// 一分钟内未开始播放，认定为播放错误
						errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
					}
				}
			}
			break;

			case WHAT_SEEK:
			{
				// The 2 s seek check ends here; its outcome depends on whether updateProgress
				// applied the seek in the meantime.
				pendingFlags &= ~0x1;

				if (seekTarget == -1)
				{
					// seekTarget back at -1 means the seek target was cleared within 2 s. Otherwise the
					// loading view is shown and the timeout is armed.
					onStart();
				}
				else
				{
					onReset();
				}
			}
			break;

			default:
				break;
		}
		return true;
	}

	public void updateProgress(int totalBuffered, int bufferPos)
	{
		// The speed text changes only while the loading view is shown, using totalBuffered as the
		// value.
		if (loadingView.getVisibility() == View.VISIBLE)
		{
			loadingView.setDownloadSpeed(totalBuffered);
		}

		switch(seekTarget)
		{
			// -2 means the user is dragging the bar, so the playback position must not overwrite
			// it.
			case -2:
				break;
			case -1:
				// With no seek in progress the bar follows the player; after a seek it waits until
				// the position reaches the bar's time. Example: with the bar at 30000 ms, position
				// 29000 keeps it still, and at 30200 seeking ends and the bar moves on.
				if (!seeking || videoPlayer.getCurrentPosition() >= progressBar.progressToTime(progressBar.getProgress()))
				{
					seeking = false;

					progressBar.setTime(videoPlayer.getCurrentPosition(), bufferPos);

					hideLoading();
				}
				break;
			default:
				// Example: target 30000 ms and position 28500, which is at least 28000, so the
				// seek counts as done and the bar is set to 30000, not 28500; at 20000 the 2 s
				// check is armed instead.
				if (videoPlayer.getCurrentPosition() >= seekTarget - 2000)
				{ // 快于目标时间2秒时，认为MediaPlayer完成了Seek操作，使用当前进度更新播放进度
					applySeek(seekTarget, bufferPos);
				}
				else
				{
					if ((pendingFlags & 1) == 0)
					{
						pendingFlags |= 1;

						// Armed once per seek; handleMessage clears the bit when it fires.
						handler.sendEmptyMessageDelayed(WHAT_SEEK, 2000);
					}
				}
				break;
		}
	}

	@Override
	public void onVideoModeChanged(int modeIndex)
	{
		videoPlayer.setVideoMode(modeIndex);
	}

	@Override
	public void onPlayOrderChanged(boolean looping, String orderName)
	{
		// orderName is null when setLooping drove the change, so only a choice made in the panel
		// shows a toast.
		videoPlayer.setLooping(looping);

		if (orderName != null)
		{
			ToastUtils.showToast(getContext(), getResources().getString(StringRes.play_order_message, orderName), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user-driven moves count; the bar shows the dragged time with -1 as buffer position,
		// and seekTarget -2 keeps updateProgress from moving it until another path resets
		// seekTarget.
		if (fromUser && videoPlayer != null)
		{
			seekTarget = -2;
			progressBar.setTime(progressBar.progressToTime(progress), -1);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Without a player every key goes to the default dispatch.
		if (videoPlayer == null)
		{
			return super.dispatchKeyEvent(event);
		}

		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// While the schedule list or the option panel is shown, the control keys below are not
		// handled.
		boolean panelVisible = scheduleView.getVisibility() == View.VISIBLE
				|| clarityContainer.getVisibility() == View.VISIBLE;
		if (action == KeyEvent.ACTION_DOWN)
		{// 按下
			if ((keyCode == KeyEvent.KEYCODE_BACK ) || ( keyCode == KeyEvent.KEYCODE_ESCAPE))
			{// 返回键，隐藏控制面板
				// Back closes the overlay only when something is shown, and resumes playback if it
				// was paused; otherwise it falls through to the default dispatch.
				if(panelVisible || progressBar.getVisibility() == View.VISIBLE){
					hideControls();
					handler.removeMessages(WHAT_CONTROLLER_TIMEOUT);
					if (!videoPlayer.isPlaying()){
						videoPlayer.start();
					}
					return true;
				}
			}
			else if (!panelVisible && handleControlKey(keyCode, event))
			{ // 面板未显示时处理播放控制按键
				return true;
			}

			if ((scheduleView.getVisibility() == View.VISIBLE) || (clarityContainer.getVisibility() == View.VISIBLE))
			{ // 需要选择操作，停止隐藏计时
				// The run() auto-hide is stopped while a key is down in a panel and reposted on
				// key-up, so a panel closes 5 s after the last key-up.
				removeCallbacks(this);
			}
		}
		else if (action == KeyEvent.ACTION_UP)
		{ // 抬起
			if (!panelVisible && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ))
			{ // 播放控制模式下，快进或快退
				// On key-up the bar's time becomes the seek target. Reaching the duration exactly
				// either restarts at 0 when looping or moves to the next item through
				// playbackCallback.
				seekTarget = progressBar.progressToTime(progressBar.getProgress());
				if(videoPlayer.getDuration() == seekTarget){
					if(videoPlayer.isLooping()){
						seekTarget = 0;
						videoPlayer.seekTo(seekTarget);
						seeking = true;
					}else {
						playbackCallback.selectNext();
					}
				}else {
					Log.v("VideoControllerView", " key mSeekstate:" + seekTarget);
					videoPlayer.seekTo(seekTarget);
					seeking = true;
				}
				return true;
			}
			else if ((scheduleView.getVisibility() == View.VISIBLE) || (clarityContainer.getVisibility() == View.VISIBLE))
			{ // 选择模式时，按键后恢复隐藏计时
				removeCallbacks(this);
				postDelayed(this, 5000);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void run()
	{
		// Auto-hide posted by dispatchKeyEvent; it hides only the two panels, not the title or the
		// progress bar.
		scheduleView.setVisibility(View.GONE);
		clarityContainer.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		loadingView = (VideoLoadingView)findViewById(IdRes.loading_view);
		titleView = (TextView)findViewById(IdRes.video_title);
		iconView = (ImageView)findViewById(IdRes.video_icon);

		progressBar = (VideoProgressBar)findViewById(IdRes.video_progress);
		// Drags on the bar reach onProgressChanged through this listener.
		progressBar.setOnSeekBarChangeListener(this);

		scheduleView = (VideoScheduleView)findViewById(IdRes.video_schedule_view);

		clarityContainer = (VideoClarityContainer)findViewById(IdRes.video_clarity_view);
		// Play-order and video-mode choices from the panel are sent to this view.
		clarityContainer.optionListener = this;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (controlsVisible)
		{
			if (topMask != null)
			{
				// The top mask covers the first maskHeight pixels and the bottom mask the last
				// maskHeight pixels, across the full width.
				topMask.setBounds(0, 0, getWidth(), maskHeight);
				topMask.draw(canvas);
			}

			if (bottomMask != null)
			{
				int height = getHeight();
				bottomMask.setBounds(0, height - maskHeight, getWidth(), height);
				bottomMask.draw(canvas);
			}
		}
	}

	private void hideControls()
	{
		controlsVisible = false;

		titleView.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		scheduleView.setVisibility(View.GONE);
		clarityContainer.setVisibility(View.GONE);
		// Also scrolls the panel's lists back to their current selections.
		clarityContainer.clearSelections();
	}

	private void showPauseIcon()
	{
		hideLoading();
		showControls(DrawableRes.ic_pause);
	}

	private void showControls(int resId)
	{
		controlsVisible = true;

		iconView.setImageResource(resId);
		iconView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	private boolean handleControlKey(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// 选择键、确定键
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				if (videoPlayer.isPlaying())
				{
					videoPlayer.pause();

					paused = true;
				}
				else
				{
					videoPlayer.start();

					paused = false;

					hideControls();
				}
			}
			return true;

			case KeyEvent.KEYCODE_MENU:
			{
				if (progressBar.getVisibility() != View.VISIBLE)
				{
					// The masks are turned off while the option panel is up; requestFocus lands on
					// the last focused group through the panel's onRequestFocusInDescendants.
					controlsVisible = false;

					clarityContainer.setVisibility(View.VISIBLE);
					clarityContainer.requestFocus();

					return true;
				}
			}
			break;

			// 向左
			case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				showControls(DrawableRes.ic_backward);

				// The bar handles the key itself to move its progress; the seek happens only on
				// key-up.
				progressBar.dispatchKeyEvent(event);
			}
			break;

			// 向右
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				showControls(DrawableRes.ic_forward);

				progressBar.dispatchKeyEvent(event);
			}
			break;

			// 向上、向下
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				// Up and down open the schedule only while the progress bar is hidden; otherwise
				// they are not consumed here.
				if (progressBar.getVisibility() != View.VISIBLE)
				{
					controlsVisible = true;

					titleView.setVisibility(View.VISIBLE);
					scheduleView.setVisibility(View.VISIBLE);

					return true;
				}
			}
			break;

			default:
				break;
		}

		// false means the key was not consumed, and dispatch continues.
		return false;
	}

	/**
	 * Seek播放完成时，使用seek目标时间更新播放进度和缓冲信息
	 */
	private void applySeek(int playingTime,int bufferPos)
	{
		// Ends a seek: clears the target and the seek check, sets the bar to the target time and
		// restarts the 3 s timer that hides the controls.
		seekTarget = -1;
		pendingFlags &= ~0x1;
		handler.removeMessages(WHAT_SEEK);
		progressBar.setTime(playingTime, bufferPos);

		if (paused)
		{
			showPauseIcon();
		}
		else
		{
			hideLoading();
		}

		handler.removeMessages(WHAT_CONTROLLER_TIMEOUT);
		handler.sendEmptyMessageDelayed(WHAT_CONTROLLER_TIMEOUT, 3000);
	}

	private void hideLoading()
	{
		// The early return also leaves seekTarget untouched, so repeated calls from updateProgress
		// cost little.
		if (loadingView.getVisibility() != View.VISIBLE)
		{ // 加载动画没有显示，不需要再次隐藏加载动画
			return;
		}

		// When loading was shown, hiding it also drops a pending seek target and the loading
		// timeout.
		seekTarget = -1;

		pendingFlags &= ~0x2;

		handler.removeMessages(WHAT_LOADING_TIMEOUT);

		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Hides only the schedule and the title; the progress bar and icon keep their state.
	 */
	final void hideSchedule()
	{
		controlsVisible = false;
		titleView.setVisibility(View.GONE);
		scheduleView.setVisibility(View.GONE);
	}
}
