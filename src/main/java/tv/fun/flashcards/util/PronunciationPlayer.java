/*
 * Plays a list of pronunciation audio URLs one after another through a single shared MediaPlayer,
 * with a 2000 ms pause between items. playList posts MSG_FIRST to mHandler; onMessage stores the
 * list, resets the index and calls playCurrent. playCurrent sets up and prepares the player on a
 * new thread, and completion or errors post MSG_NEXT to advance. Listeners get onStart when a list
 * begins and onFinish when the index passes its end. stop sets mCancelled, drops pending messages,
 * resets the player and clears the list so that no further callbacks advance playback.
 */
package tv.fun.flashcards.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.memory.FileLoader;
import tv.fun.flashcards.paysdk.sdks.PayHisense;
import tv.fun.flashcards.ui.FunApplication;

public enum PronunciationPlayer {

	INSTANCE;
	public static final String TAG = "PronunciationUtils";
	public static final int MSG_FIRST = 1;//首次播放消息
	public static final int MSG_NEXT = 2; //每次播放完成后发通知
	private static final int MSG_DELAY_TIME = 2000;//两组发音间隔时间

	private FileLoader mFileLoader = null;
	private MediaPlayer mPlayer = null;
	private Handler mHandler = null;

	private boolean mCancelled = false; //标示是否手动停止播放
	private int mCurIndex = 0; //当前播放发音位置
	private List<String> mUrls; // 记录哪些元素需要发音
	private List<PlaybackListener> mListener; // 通知播放开始和结束

	PronunciationPlayer(){
		if (mPlayer == null){
			mPlayer = new MediaPlayer();
		}
		mFileLoader = FileLoader.getInstance();
		// A Handler built without a Looper binds to the thread that first initializes INSTANCE, so
		// that thread must have a Looper, and onMessage always runs on it.
		mHandler = new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				onMessage(msg);
			}
		};
		mListener = new ArrayList<>();
	}

	public void addListener(PlaybackListener listener){
		// Add and remove lock on INSTANCE; adding the same listener twice makes it be called
		// twice, and removeListener drops one copy.
		synchronized (INSTANCE){
			mListener.add(listener);
		}
	}

	public void removeListener(PlaybackListener listener){
		synchronized (INSTANCE){
			if (mListener.contains(listener)){
				mListener.remove(listener);
			}
		}
	}

	public void onMessage(Message msg){
		switch (msg.what) {
			case MSG_FIRST:
				// The caller's list is stored as given, not copied.
				mUrls = (List<String>) msg.obj;
				mCurIndex = 0;
				// Stop and reset put the player back in its idle state, so a new data source can
				// be set.
				stopPlayer();
				// With an empty list, playCurrent calls notifyFinish right away, so listeners get
				// onFinish before onStart.
				playCurrent();
				if (mListener != null){
					notifyStart();
				}
				break;
			case MSG_NEXT:
				stopPlayer();
				// Example: for 3 URLs the index goes 0, 1, 2, then 3, where playCurrent reports
				// finish instead of playing.
				mCurIndex++;
				playCurrent();
				break;
		}
	}

	public void notifyStart(){
		for(PlaybackListener listener : mListener){
			listener.onStart();
		}
	}

	private void notifyFinish(){
		for(PlaybackListener listener : mListener){
			listener.onFinish();
		}
	}

	private void playCurrent() {

		//播放最后一个时返回播放结束给listener
		if (mCurIndex >= mUrls.size()){
			if (mListener != null){
				notifyFinish();
			}
			return;
		}
		if (null == mPlayer) {
			return;
		}
		if (mPlayer.isPlaying()) {
			return;
		}

		// Capturing the list and index lets the worker see whether a newer list or a later advance
		// arrived before it got the player lock, and if so it skips the stale setup.
		final List<String> urls = mUrls;
		final int index = mCurIndex;
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Holding the player lock keeps this setup from overlapping stopPlayer's stop and
				// reset.
				synchronized (mPlayer) {
				try {
					if (null == mUrls || mCancelled || urls != mUrls || index != mCurIndex) {
						return;
					}

					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					String uri = urls.get(index);


					InputStream is = mFileLoader.getInputStreamFromDiskCache(uri);
					// Plays from the disk cache's file descriptor when the cached stream is a
					// FileInputStream and PayHisense.isMe() is false; otherwise MediaPlayer opens
					// the URI itself.
					if(is != null && is instanceof FileInputStream && !PayHisense.isMe()) {
						FileDescriptor fd = ((FileInputStream)is).getFD();
						mPlayer.setDataSource(fd);
					} else {
						mPlayer.setDataSource(FunApplication.getInstance(), Uri.parse(uri));
					}
					// The cached stream is closed once setDataSource has returned.
					if (is != null) {
						is.close();
					}
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
					/**
					 * 播放完成后，在MSG_DELAY_TIME毫秒后播放下一个发音
					 */
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {

							if (!mCancelled){
								// Schedules the next item 2000 ms after this one ends, unless stop
								// was called.
								mHandler.sendEmptyMessageDelayed(MSG_NEXT, MSG_DELAY_TIME);
							}
						}
					});

					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							Log.d(TAG, "player error!code:" + what + " WILL PLAY NEXT CARD");
							if (!mCancelled) {
								if(-38 != what)//错误码-38时不继续播放下一个
									mHandler.sendEmptyMessageDelayed(MSG_NEXT, MSG_DELAY_TIME);
							}
							// Returning true keeps MediaPlayer from also calling the completion listener.
							return true;
						}
					});

					// Preparation is asynchronous; playback begins in onPrepared.
					mPlayer.prepareAsync();


				} catch (Exception e) {
					e.printStackTrace();
					// A setup failure still advances after the usual delay, so one bad URL does
					// not stop the rest of the list.
					if (!mCancelled) {
						mHandler.sendEmptyMessageDelayed(MSG_NEXT, MSG_DELAY_TIME);
					}
				}
				}

			}


		}.start();
	}

	private void stopPlayer() {
		if (null != mPlayer) {
			synchronized (mPlayer) {
			mPlayer.stop();
			mPlayer.reset();
			}
		}
	}

	/**
	 * 播放一个发音
	 * @param uri	待播放发音url
	 * @param immediate true:立即播放，否则延时MSG_DELAY_TIME毫秒
	 */
	public void play(String uri, boolean immediate) {
		// A null uri only clears mCancelled; it does not stop or replace current playback.
		mCancelled = false;
		if (uri != null){
			List<String> urls = new ArrayList<String>();
			urls.add(uri);
			playList(urls, immediate);
		}
	}

	/**
	 * 初次开始播放 发音序列
	 * @param urls 待播发音列表
	 * @param immediate true:立即播放，否则延时MSG_DELAY_TIME毫秒
	 */
	public void playList(List<String> urls, boolean immediate){
		mCancelled = false;
		//清除所有消息
		mHandler.removeMessages(MSG_FIRST);
		mHandler.removeMessages(MSG_NEXT);

		// With immediate false, the first sound starts 2000 ms later; removing MSG_NEXT above also
		// cancels an advance still pending from the previous list.
		Message msg = new Message();
		msg.what = MSG_FIRST;
		msg.obj = urls;
		if (immediate){
			mHandler.sendMessage(msg);
		}else{
			mHandler.sendMessageDelayed(msg, MSG_DELAY_TIME);
		}
	}


	/**
	 * 手动停止发音播放
	 */
	public void stop(){
		mCancelled = true;
		//清除所有消息
		mHandler.removeMessages(MSG_FIRST);
		mHandler.removeMessages(MSG_NEXT);
		stopPlayer();
		// A worker thread still waiting for the player lock sees null here and returns without
		// preparing.
		mUrls = null;
	}


	/**
	 * 发音播放监听器
	 */
	public interface PlaybackListener{
		/**
		 * Called on the handler's thread right after the first item's setup thread is started, not
		 * when sound begins.
		 */
		public void onStart();
		public void onFinish();
	}
}
