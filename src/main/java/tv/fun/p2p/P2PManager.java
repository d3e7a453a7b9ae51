/*
 * Bridges app calls to the native P2P proxy reached through FsProxyUtil, using two threads. Public
 * methods run on the caller's thread, check readiness and post requests to a background
 * HandlerThread, whose handleMessage sends each JSON request synchronously to the proxy and parses
 * the reply. Replies go to mainHandler, where ResultHandler unwraps the WeakReference callback and
 * delivers a trimmed result on the main looper. startProxy must run first, since every other
 * request is dropped until isReady sees both the worker handler and a started status. PlayTask
 * polls a playing task on the worker thread, and PreloadTask tracks one background preload that
 * the next addTask either reuses or deletes.
 */
package tv.fun.p2p;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.obrilor.proxy.FsProxyUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class P2PManager implements Handler.Callback
{
	/**
	 * Registered only after a successful init and unregistered on release, so connectivity changes
	 * are pushed to the proxy as global params only while it runs.
	 */
	private BroadcastReceiver connectivityReceiver;
	private final Context appContext;
	private final String deviceId, macAddress;
	private final Handler mainHandler;
	/**
	 * Created lazily by startProxyWithTag; all proxy calls, PlayTask polling and preload commands
	 * run on its looper.
	 */
	private Handler workerHandler;
	private final PreloadTask preloader;
	private PlayTask playTask;
	private final ActivityManager.MemoryInfo memoryInfo;
	/**
	 * retryCount limits init retries in ResultHandler to five; it is only ever incremented, so the
	 * limit spans the manager's lifetime. threadCount only numbers the worker thread's name.
	 */
	private int retryCount, threadCount;
	private String sourceTag;
	/**
	 * Written by the worker thread and by statusListener on the main thread, and read by isReady
	 * on callers' threads, hence volatile; it holds whatever initialProxyAndService returned, and
	 * only FS_P2P_STATUS_STARTED counts as running.
	 */
	private volatile int proxyStatus = FS_P2P_STATUS_INIT;
	/**
	 * Delay between PlayTask polls, 300 ms unless setPollIntervalMs changes it; it is read each
	 * time a poll is scheduled, so a change applies from the next poll.
	 */
	private int pollIntervalMs;
	/**
	 * Segment of the latest non-preload processed URL; queued add-task messages whose hash differs
	 * when the worker reaches them are dropped, so only the newest addTask reaches the proxy.
	 */
	private volatile String currentTaskHash;
	private boolean verbose = false;
	private String appTag = null;

	public P2PManager(Context appContext)
	{
		deviceId = DeviceUtils.getVersionName(appContext);
		// Keeps the application context rather than the one passed in, so the receiver
		// registration is not tied to an Activity.
		this.appContext = appContext.getApplicationContext();
		pollIntervalMs = 300;
		memoryInfo = new ActivityManager.MemoryInfo();
		preloader = new PreloadTask();

		// Colons are stripped, so a MAC such as "aa:bb:cc:dd:ee:ff" is passed to the proxy as
		// "aabbccddeeff".
		macAddress = DeviceUtils.getMacAddress(appContext).replace(":", "");
		// Callback results are delivered on the main looper regardless of the caller's thread.
		mainHandler = new Handler(Looper.getMainLooper(), new ResultHandler());
	}

	public final void startProxy(ResultCallback listener, boolean isTestMode, String clientSource)
	{
		startProxyWithTag(listener, isTestMode, clientSource, null);
	}

	public final void startProxyWithTag(ResultCallback listener, boolean isTestMode, String clientSource, String clientTag)
	{
		// The worker thread is only created while workerHandler is null; later calls reuse it and
		// just queue another init.
		if (workerHandler == null)
		{
			final HandlerThread thread = new HandlerThread("P2PThread-" + (++threadCount), Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			workerHandler = new Handler(thread.getLooper(), P2PManager.this);
		}

		// Tags are stored before posting INIT because handleInit reads them on the worker thread.
		this.sourceTag = clientSource;
		this.appTag = clientTag;
		// arg1 carries the test-mode flag, which handleInit copies into FsProxyUtil.mJniLogLevel;
		// the listener travels only as a WeakReference.
		final Message msg = Message.obtain(workerHandler, FS_P2P_REQTYPE_INIT, isTestMode ? 1 : 0, 0, toWeakReference(listener));
		msg.sendToTarget();
	}

	public final void addTask(String url, String fileName, boolean isPreload, ResultCallback listener)
	{
		// Silently ignored before the proxy has started or for an empty URL; no callback is made.
		if (!isReady() || TextUtils.isEmpty(url))
		{
			return;
		}

		int taskType;
		if (url.contains("vt=3"))
		{
			Log.d("P2P", "ADD task fspUrl1111:" + url);
			taskType = FS_P2P_TASKTYPE_ADAPTIVE;
			url = url.replace("vt=3", "vt=101");

			int infoHashStart = url.indexOf("://") + 3;
			int infoHashEnd = url.indexOf('|');

			// infoHashStart is 2 when "://" is missing and infoHashEnd is -1 when there is no '|',
			// so either case fails this test and the URL keeps its hash.
			if (infoHashStart >= 3 && infoHashEnd < url.length() && infoHashStart < infoHashEnd)
			{
				final StringBuilder urlBuilder = new StringBuilder();
				final String infoHash = url.substring(infoHashStart, infoHashEnd);
				final String infoHashSha1 = DeviceUtils.sha1(infoHash + fileName);
				Log.i("P2P", "ADD task infohash:" + infoHash + ", infohash_sha1:" + infoHashSha1);

				urlBuilder.append(url.substring(0, infoHashStart));
				urlBuilder.append(infoHashSha1);
				urlBuilder.append(url.substring(infoHashEnd));
				if (!url.contains("fhash="))
				{
					urlBuilder.append("|fhash=");
					urlBuilder.append(infoHash);
				}
				url = urlBuilder.toString();
			}

			Log.d("P2P", "ADD task fspUrl2222:" + url);
		}
		else
		{
			if (url.contains("vt=2"))
			{
				taskType = FS_P2P_TASKTYPE_MPD;
			}
			else
			{
				// URLs without any vt= parameter are tagged vt=0 and treated as MP4.
				if (!url.contains("vt="))
				{
					url += "|vt=0";
				}
				taskType = FS_P2P_TASKTYPE_MP4;
			}
		}

		// Every "|t=" parameter is renamed "|td=" before the URL becomes a cache key or request.
		if (url.contains("|t="))
		{
			url = url.replace("|t=", "|td=");
		}

		ResultCallback callback = listener;
		// A preload reports to preloader instead of the caller and records its final URL as cache
		// key; a normal add checks that key, reusing the preloaded task on an exact match and
		// otherwise deleting it.
		if (isPreload)
		{
			callback = preloader;
			preloader.setCachedKey(url);
		}
		else
		{
			Log.d("P2P", "ADD task - " + fileName);
			preloader.checkCache(url);
		}

		// Null only if the JSON writer failed, in which case nothing is queued.
		final String request = P2PRequestFactory.buildTaskListRequest(taskType, url, fileName, DeviceUtils.getAvailableMemory(appContext, memoryInfo, verbose), isPreload);

		// Preload messages carry the hash of the last normal add, so a normal add posted after
		// them also makes the worker skip them.
		if (request != null)
		{
			if (!isPreload)
			{
				// 保存处理后URL的标识，以便检查请求返回的结果是否仍对应当前请求
				currentTaskHash = DeviceUtils.parseSegment(url);
			}

			// 将请求连同其标识一起交给工作线程 (hash, (request, callback))
			Message.obtain(workerHandler, FS_P2P_REQTYPE_ADD_TASK, new Pair<Object, Object>(currentTaskHash, new Pair<String, WeakReference<ResultCallback>>(request, toWeakReference(callback)))).sendToTarget();
		}
	}

	public final void queryTask(String fileName, String infoHash, int mode, ResultCallback listener)
	{
		if (!isReady() || TextUtils.isEmpty(infoHash))
		{
			return;
		}

		final String request = P2PRequestFactory.buildInfoHashRequest(fileName, infoHash, mode);
		// mode doubles as the message's arg1, which handleQuery uses to recognise play-address
		// queries.
		sendRequest(FS_P2P_REQTYPE_QUERY_TASK, request, mode, listener);
	}

	public final void batchManageTask(String fileName, String infoHash, int[] ids, ResultCallback listener)
	{
		if (!isReady() || TextUtils.isEmpty(infoHash))
		{
			return;
		}

		final String request = P2PRequestFactory.buildManageRequest(fileName, infoHash, ids);
		Log.i("P2P", "batchManageTask, request:" + request);
		sendRequest(FS_P2P_REQTYPE_MANAGE_TASK, request, 0, listener);

		// A play command with a listener replaces any running poller with a new PlayTask, and a
		// stop command ends polling; when ids holds both, only the play branch runs.
		if (containsCommand(ids, FS_P2P_TASKOPT_PLAY))
		{
			Log.d("P2P", "START play task - " + fileName);
			if (listener != null)
			{
				// Stopping first removes the old poller's pending callbacks before the new one is
				// scheduled.
				stopPlayTask();
				playTask = new PlayTask(fileName, infoHash, listener);
				playTask.start();
			}
		}
		else if (containsCommand(ids, FS_P2P_TASKOPT_STOP))
		{
			Log.d("P2P", "STOP play task - " + fileName);
			stopPlayTask();
		}
	}

	private boolean containsCommand(final int[] ids, final int cmd)
	{
		for (int i = 0; i < ids.length; i++)
		{
			if (cmd == ids[i])
			{
				return true;
			}
		}

		return false;
	}

	public final void setGlobalParam(int id, int value, ResultCallback listener)
	{
		setGlobalParams(new int[]{id}, new int[]{value}, listener);
	}

	public final void setGlobalParams(int[] ids, int[] values, ResultCallback listener)
	{
		// Both arrays must be non-empty; values are paired with ids by index in the request
		// builder.
		if (isReady() && DeviceUtils.lengthOf(ids) > 0 && DeviceUtils.lengthOf(values) > 0)
		{
			final String request = P2PRequestFactory.buildGlobalParamRequest(ids, values);
			sendRequest(FS_P2P_REQTYPE_SET_GLOBAL_PARAM, request, 0, listener);
		}
	}

	public final void sendRequest(int reqType, String request, int resultType, ResultCallback listener)
	{
		if (isReady() && !TextUtils.isEmpty(request))
		{
			// arg1 carries resultType; the Pair is unpacked on the worker thread by handleMessage.
			Message.obtain(workerHandler, reqType, resultType, 0, new Pair<String, WeakReference<ResultCallback>>(request, toWeakReference(listener))).sendToTarget();
		}
	}

	public final boolean isReady()
	{
		return workerHandler != null && proxyStatus == FS_P2P_STATUS_STARTED;
	}

	public final void setPollIntervalMs(int milliseconds)
	{
		pollIntervalMs = milliseconds;
	}

	public final void cancelPreload()
	{
		preloader.deletePreload();
	}

	public final int setKernelLog(boolean enable)
	{
		return FsProxyUtil.getInstance().setPrintKernelLog(enable);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case FS_P2P_REQTYPE_INIT:
				handleInit(msg);
				break;
			case FS_P2P_REQTYPE_RELEASE:
				handleRelease(msg);
				break;
			case FS_P2P_REQTYPE_QUERY_TASK:
				handleQuery(msg);
				break;
			case FS_P2P_REQTYPE_ADD_TASK:
				// Add-task messages are wrapped with the hash current when posted and are skipped
				// without a callback if a newer add has since changed currentTaskHash.
				final Pair<Object, Object> hashedRequest = (Pair<Object, Object>) msg.obj;
				if (TextUtils.equals((String) hashedRequest.first, currentTaskHash))
				{
					final Pair<String, WeakReference<ResultCallback>> request = (Pair<String, WeakReference<ResultCallback>>) hashedRequest.second;
					handleSyncRequest(msg.what, request.first, request.second);
				}
				break;
			case FS_P2P_REQTYPE_MANAGE_TASK:
			case FS_P2P_REQTYPE_SET_GLOBAL_PARAM:
			// Manage, global-param and any other request type share the plain (request, listener)
			// Pair layout built by sendRequest and PreloadTask.
			default:
				final Pair<String, Object> request = (Pair<String, Object>) msg.obj;
				handleSyncRequest(msg.what, request.first, request.second);
				break;
		}

		return true;
	}

	/**
	 * Polls one playing task every pollIntervalMs on the worker thread and forwards each status to
	 * the listener as a QUERY_TASK result; an empty, unparseable or non-zero reply, or an
	 * exception, ends the polling because run returns before rescheduling.
	 */
	private final class PlayTask implements Runnable
	{
		private final WeakReference<ResultCallback> listener;
		private final String taskUrl, taskFileName;
		private volatile boolean running = true;
		private final Random random;

		/**
		 * batchManageTask passes the file name as taskUrl and the info hash as taskFileName, and
		 * run hands them back to buildInfoHashRequest in that same order.
		 */
		private PlayTask(String taskUrl, String taskFileName, ResultCallback listener)
		{
			this.taskUrl = taskUrl;
			this.taskFileName = taskFileName;
			this.random = new Random();
			this.listener = new WeakReference<ResultCallback>(listener);
		}

		public final void start()
		{
			running = true;
			workerHandler.postDelayed(PlayTask.this, pollIntervalMs);
		}

		public final void stop()
		{
			running = false;
			workerHandler.removeCallbacks(PlayTask.this);
		}

		public void run()
		{
			if (!running)
			{
				return;
			}

			final String request = P2PRequestFactory.buildInfoHashRequest(taskUrl, taskFileName, 1154);
			final String response = FsProxyUtil.getInstance().syncSendRequest(request);
			final JSONObject jsonObj = parseResponse(response);
			if (jsonObj == null)
			{
				return;
			}

			final int ret = jsonObj.optInt("status", -1);
			if (ret != 0)
			{
				return;
			}

			try
			{
				final JSONObject result = jsonObj.optJSONObject("data").optJSONArray("taskinfo_list").optJSONObject(0);
				final int downloadSpeed = result.optInt("download_speed", 0);
				// Speeds under 1024 are replaced with a random multiple of 1024 from 1024 to 5120,
				// since nextInt(5) gives 0 to 4.
				if (downloadSpeed < 1024)
				{
					result.put("download_speed", (1 + random.nextInt(5)) * 1024);
				}

				final int playProgress = result.optInt("progress_for_ui", 0);
				// Once progress_for_ui reaches 1000 the pending preload is started; startPreload
				// itself ignores repeat calls.
				if (playProgress >= 1000)
				{
					preloader.startPreload();
				}

				// play_rate sits at the data level of the reply and is copied into the task entry
				// that callers receive.
				result.put("play_rate", jsonObj.optJSONObject("data").optInt("play_rate", 0));
				Message.obtain(mainHandler, FS_P2P_REQTYPE_QUERY_TASK, ret, 0, new Pair<JSONObject, WeakReference<ResultCallback>>(jsonObj, listener)).sendToTarget();

				workerHandler.postDelayed(PlayTask.this, pollIntervalMs);
			}
			catch (Exception e)
			{
				return;
			}
		}
	}

	/**
	 * Tracks one preload at a time: addTask records its processed URL, onResult stores the info
	 * hash and file name the proxy returns, startPreload asks the proxy to download it once, and
	 * checkCache either keeps it for a matching playback URL or deletes it.
	 */
	private final class PreloadTask implements ResultCallback
	{
		private volatile boolean preloading;
		private String cachedKey, infohash, fileName;

		// 原始URL和传递给底层接口的processed URL不完全相同，所以检查时需要存储处理后的URL
		private synchronized void setCachedKey(String processedUrl)
		{
			this.cachedKey = processedUrl;
		}

		private synchronized void startPreload()
		{
			// Needs the info hash and name from a successful add reply; the preloading flag limits
			// the download command to one per preload until reset.
			if (preloading || TextUtils.isEmpty(infohash) || TextUtils.isEmpty(fileName))
			{
				return;
			}

			Log.d("P2P", "DOWNLOAD preload task - " + fileName);
			preloading = true;

			final int[] array = {FS_P2P_TASKOPT_FILE};
			final String task_option_list = P2PRequestFactory.buildManageRequest(fileName, infohash, array);
			Message.obtain(workerHandler, FS_P2P_REQTYPE_MANAGE_TASK, new Pair<String, Object>(task_option_list, null)).sendToTarget();
		}

		/**
		 * A hit only forgets the preload locally, so the proxy keeps the task for playback; a
		 * miss, including when no key is stored, pauses and deletes it.
		 */
		private synchronized void checkCache(String processedUrl)
		{
			if (processedUrl.equals(cachedKey))
			{
				Log.d("P2P", "HIT_CACHE preload task - " + fileName);
				reset();
			}
			else
			{
				deletePreload();
			}
		}

		private synchronized void deletePreload()
		{
			if (!TextUtils.isEmpty(infohash) && !TextUtils.isEmpty(fileName))
			{
				Log.d("P2P", "DELETE preload task - " + fileName);

				final int[] array = {FS_P2P_TASKOPT_PAUSE, FS_P2P_TASKOPT_DELETE};
				String task_option_list = P2PRequestFactory.buildManageRequest(fileName, infohash, array);
				Message.obtain(workerHandler, FS_P2P_REQTYPE_MANAGE_TASK, new Pair<String, Object>(task_option_list, null)).sendToTarget();
			}

			reset();
		}

		/**
		 * Called only from synchronized methods, so it takes no lock of its own.
		 */
		private void reset()
		{
			cachedKey = null;
			infohash = null;
			fileName = null;
			preloading = false;
		}

		/**
		 * Runs on the main thread via ResultHandler; result is the first task_list entry, whose
		 * error_code 1 has already been turned into 0 by fixErrorCode.
		 */
		public void onResult(int reqType, int status, int resultType, JSONObject result)
		{
			if (result != null && reqType == FS_P2P_REQTYPE_ADD_TASK && result.optInt("error_code", -1) == 0)
			{
				infohash = result.optString("infohash", null);
				fileName = result.optString("file_name", null);
				Log.d("P2P", "ADD preload task - " + fileName);
			}
		}
	}

	private void stopPlayTask()
	{
		if (playTask != null)
		{
			playTask.stop();
			playTask = null;
		}
	}

	private void handleInit(Message msg)
	{
		// Both directories are resolved on every init, including retries.
		final String dumpPath = DeviceUtils.getOrCreateDir(appContext, ".p2p_dump").getPath();
		final String fspConfigDir = DeviceUtils.getOrCreateDir(appContext, ".p2p_files").getPath();

		final File logDir = new File(fspConfigDir, "log");
		if (!logDir.exists()) logDir.mkdirs();
		if (TextUtils.isEmpty(appTag))
		{
			appTag = "tv_app_main";
		}

		proxyStatus = FsProxyUtil.getInstance().initialProxyAndService(macAddress, DeviceUtils.getLocalIp(appContext), fspConfigDir, deviceId, 205, dumpPath, appTag,
				sourceTag);
		// The log level comes from arg1: 1 for test mode or internal re-init, 0 for ResultHandler
		// retries.
		FsProxyUtil.mJniLogLevel = msg.arg1;
		Log.d("P2P", "initialProxyAndService status = " + proxyStatus);
		// On success the current address is pushed at once; setGlobalParams passes isReady because
		// proxyStatus was just set, and queues its request behind this message.
		if (proxyStatus == FS_P2P_STATUS_STARTED)
		{
			final int ipAddr = DeviceUtils.getIpAddress(appContext);
			if (ipAddr != -1)
			{
				Log.d("P2P", "initialProxyAndService, setIP:" + ipAddr);
				int[] ids = {FS_IP_ADDR, FS_NET_STATUS};
				int[] values = {ipAddr, 1};
				setGlobalParams(ids, values, null);
			}

			// Registered at most once while the field is set; handleRelease clears it.
			if (connectivityReceiver == null)
			{
				connectivityReceiver = new ConnectivityReceiver();
				appContext.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}

		// msg.obj is the caller's WeakReference, or null for internal re-inits, which therefore
		// get no result and no retry from ResultHandler.
		if (msg.obj != null)
		{
			Message.obtain(mainHandler, msg.what, proxyStatus, 0, msg.obj).sendToTarget();
		}
	}

	/**
	 * Releases the proxy only when it is running, yet always stops polling, drops the preload and
	 * finally quits this worker's looper, ending its message loop.
	 */
	private void handleRelease(Message msg)
	{
		int ret = 0;
		if (proxyStatus == FS_P2P_STATUS_STARTED)
		{
			ret = FsProxyUtil.getInstance().releaseProxyAndService();
			Log.d("P2P", "releaseProxyAndService status = " + ret);
			proxyStatus = FS_P2P_STATUS_INIT;
			if (connectivityReceiver != null)
			{
				appContext.unregisterReceiver(connectivityReceiver);
				connectivityReceiver = null;
			}
		}

		if (msg.obj != null)
		{
			Message.obtain(mainHandler, msg.what, ret, 0, msg.obj).sendToTarget();
		}

		stopPlayTask();
		cancelPreload();
		msg.getTarget().getLooper().quit();
	}

	/**
	 * arg1 holds the mode requested in queryTask.
	 */
	private void handleQuery(Message msg)
	{
		final Pair<String, WeakReference<ResultCallback>> request = (Pair<String, WeakReference<ResultCallback>>) msg.obj;
		final String response = FsProxyUtil.getInstance().syncSendRequest(request.first);
		final JSONObject jsonObj = parseResponse(response);
		if (jsonObj == null) return;
		final int status = jsonObj.optInt("status", -1);

		// 播放地址尚未就绪时重新查询
		if (status == 0 && msg.arg1 == FS_P2P_OBJTYPE_PLAYURL)
		{
			// extractResult reads the first taskinfo_list entry; if it lacks play_url the same
			// message is copied and requeued at once, so the query repeats with no delay until an
			// address appears or the reply changes.
			final Pair<Integer, JSONObject> processed = extractResult(msg.what, status, jsonObj);
			if (processed.second != null && TextUtils.isEmpty(processed.second.optString("play_url", null)))
			{
				Message.obtain(msg).sendToTarget();
				Log.e("P2P", "QUERY play address failed - QUERY AGAIN");
				return;
			}
		}

		// With no listener the reply is only used for the retry check above.
		if (request.second != null)
		{
			Message.obtain(mainHandler, msg.what, status, 0, new Pair<JSONObject, WeakReference<ResultCallback>>(jsonObj, request.second)).sendToTarget();
		}
	}

	/**
	 * listener is a WeakReference, or null when no callback is wanted, as with preload commands.
	 */
	private void handleSyncRequest(int reqType, String request, Object listener)
	{
		final String response = FsProxyUtil.getInstance().syncSendRequest(request);
		final JSONObject jsonObj = parseResponse(response);
		if (jsonObj == null) return;
		final int status = jsonObj.optInt("status", -1);
		if (status != 0)
		{
			Log.e("P2P", "syncSendRequest failed - status = " + status);
		}
		if (listener != null)
		{
			Message.obtain(mainHandler, reqType, status, 0, new Pair<JSONObject, Object>(jsonObj, listener)).sendToTarget();
		}
	}

	/**
	 * Returns null for empty or non-JSON text. Status 1 triggers a reconnect, and if that returns
	 * -1 the proxy is marked not started and a fresh init with log level 1 and no callback is
	 * queued; the parsed object is returned even then.
	 */
	private JSONObject parseResponse(String resposeStr)
	{
		if (TextUtils.isEmpty(resposeStr)) return null;

		final JSONObject result;
		try
		{
			result = new JSONObject(resposeStr);
		}
		catch (Exception e)
		{
			return null;
		}

		try
		{
			final int rspType = result.optInt("status", -1);
			if (rspType == 1)
			{
				final int ret = FsProxyUtil.getInstance().reconnectObrilorService(DeviceUtils.getLocalIp(appContext), deviceId);
				Log.d("P2P", "reconnectObrilorService status = " + ret);
				if (ret == -1)
				{
					proxyStatus = FS_P2P_STATUS_INIT;
					Message.obtain(workerHandler, FS_P2P_REQTYPE_INIT, 1, 0, null).sendToTarget();
				}
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Turns a reply into (mode, first list entry): add-task replies use task_list, queries use
	 * taskinfo_list, and failed replies or other request types yield (-1, null).
	 */
	private static Pair<Integer, JSONObject> extractResult(int reqType, int ret, JSONObject result)
	{
		if (ret != FS_P2P_RESULT_OK) return new Pair<Integer, JSONObject>(-1, null);

		switch (reqType)
		{
			case FS_P2P_REQTYPE_ADD_TASK:
				return fixErrorCode(extractList(result, "task_list"));
			case FS_P2P_REQTYPE_QUERY_TASK:
				return extractList(result, "taskinfo_list");
			default:
				return new Pair<Integer, JSONObject>(-1, null);
		}
	}

	/**
	 * A missing data object or list throws inside the try and yields (-1, null); an empty list
	 * gives the mode with a null entry.
	 */
	private static Pair<Integer, JSONObject> extractList(JSONObject result, String key)
	{
		try
		{
			final JSONObject data = result.optJSONObject("data");
			final int mode = data.optInt("mode", -1);
			return new Pair<Integer, JSONObject>(mode, data.optJSONArray(key).optJSONObject(0));
		}
		catch (Exception e)
		{
			return new Pair<Integer, JSONObject>(-1, null);
		}
	}

	/**
	 * Rewrites error_code 1 to 0 in place, so add-task entries with either code look successful to
	 * callbacks such as PreloadTask.onResult.
	 */
	private static Pair<Integer, JSONObject> fixErrorCode(Pair<Integer, JSONObject> result)
	{
		if (result.second != null && result.second.optInt("error_code", -1) == 1)
		{
			try
			{
				result.second.put("error_code", 0);
			}
			catch (JSONException e)
			{
			}
		}

		return result;
	}

	/**
	 * Callbacks are held weakly so queued messages do not keep listeners reachable; a null
	 * listener becomes a null reference, which later means no delivery.
	 */
	private static WeakReference<ResultCallback> toWeakReference(ResultCallback listener)
	{
		if (listener != null) return new WeakReference<ResultCallback>(listener);
		return null;
	}

	/**
	 * Returns null for a cleared reference or any object that is not a WeakReference.
	 */
	private static ResultCallback fromWeakReference(Object obj)
	{
		if (obj instanceof WeakReference) return ((WeakReference<ResultCallback>) obj).get();
		return null;
	}

	/**
	 * Runs on the main looper and delivers every worker result to its callback.
	 */
	private final class ResultHandler implements Handler.Callback
	{
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case FS_P2P_REQTYPE_INIT:
					// A failed init is retried with log level 0 while fewer than five retries have
					// been made, and the listener is still told about each failed attempt.
					if (proxyStatus != FS_P2P_STATUS_STARTED && retryCount < 5)
					{
						retryCount += 1;
						Message.obtain(workerHandler, FS_P2P_REQTYPE_INIT, 0, 0, msg.obj).sendToTarget();
					}
					notifyCallback(msg);
					break;
				case FS_P2P_REQTYPE_ADD_TASK:
				case FS_P2P_REQTYPE_QUERY_TASK:
				case FS_P2P_REQTYPE_MANAGE_TASK:
				default:
					final Pair<JSONObject, Object> result = (Pair<JSONObject, Object>) msg.obj;
					final ResultCallback resultListener = fromWeakReference(result.second);
					if (resultListener == null)
					{
						break;
					}

					// arg1 is retCode
					if (msg.arg1 != FS_P2P_RESULT_OK)
					{
						// A non-zero status reaches the listener as resultType -1 with no result.
						final Pair<Integer, JSONObject> processed = new Pair<Integer, JSONObject>(-1, null);
						resultListener.onResult(msg.what, msg.arg1, processed.first, processed.second);
						break;
					}

					// 判断是否为版本号查询
					final JSONObject rawResultVersion = result.first;
					final JSONObject jobjVersion = rawResultVersion.optJSONObject("data");
					if (jobjVersion == null)
					{
						final Pair<Integer, JSONObject> processed = new Pair<Integer, JSONObject>(-1, null);
						resultListener.onResult(msg.what, msg.arg1, processed.first, processed.second);
						break;
					}

					// Version and P2M-status replies are recognised by data.mode and passed whole;
					// other modes go through extractResult, so manage and global-param replies end
					// up as (-1, null).
					final int mode = jobjVersion.optInt("mode", -1);
					if (mode == FS_P2P_OBJTYPE_VERSION)
					{
						Log.i("P2P", "p2p version:" + result.first.optJSONObject("data").optString("version", ""));
						resultListener.onResult(msg.what, msg.arg1, mode, result.first.optJSONObject("data"));
					}
					else if (mode == FS_P2P_OBJTYPE_P2M_STATUS)
					{
						Log.i("P2P", "p2m status:" + result.first.optJSONObject("data").optString("p2m_status", ""));
						resultListener.onResult(msg.what, msg.arg1, mode, result.first.optJSONObject("data"));
					}
					else
					{
						final Pair<Integer, JSONObject> processed = extractResult(msg.what, msg.arg1, result.first);
						resultListener.onResult(msg.what, msg.arg1, processed.first, processed.second);
					}
					break;
				// Release replies carry a bare WeakReference, not a Pair, and so need their own
				// case.
				case FS_P2P_REQTYPE_RELEASE:
					notifyCallback(msg);
					break;
			}

			return true;
		}
	}

	/**
	 * Delivers the status from arg1 with resultType -1 and no result object.
	 */
	private static void notifyCallback(Message msg)
	{
		final ResultCallback callback = fromWeakReference(msg.obj);
		if (callback != null) callback.onResult(msg.what, msg.arg1, -1, null);
	}

	public static interface ResultCallback
	{
		void onResult(int reqType, int retCode, int resultType, JSONObject result);
	}

	private final class ConnectivityReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			Log.i("P2P", "ConnectivityReceiver onReceive, action:" + intent.getAction());
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
			{
				// Skips the sticky broadcast delivered at registration, so only later changes are
				// forwarded.
				if (isInitialStickyBroadcast()) return;

				final int ipAddr = DeviceUtils.getIpAddress(appContext);
				Log.i("P2P", "ConnectivityReceiver onReceive, ipAddr:" + ipAddr);
				// An address other than -1 sets the IP and net status 1 with statusListener
				// watching the reply; -1 sets net status -1. setGlobalParams drops both unless
				// isReady.
				if (ipAddr != -1)
				{
					Log.d("P2P", "ConnectivityReceiver onReceive, network connected");
					int[] ids = {FS_IP_ADDR, FS_NET_STATUS};
					int[] values = {ipAddr, 1};
					setGlobalParams(ids, values, statusListener);
				}
				else
				{
					Log.d("P2P", "ConnectivityReceiver onReceive, network disconnect");
					setGlobalParam(FS_NET_STATUS, -1, null);
				}
			}
		}
	}

	/**
	 * A failed global-param reply after a connectivity change marks the proxy not started and
	 * queues a re-init with log level 1 and no callback.
	 */
	final ResultCallback statusListener = new ResultCallback()
	{
		@Override
		public void onResult(int reqType, int retCode, int resultType, JSONObject result)
		{
			Log.d("P2P", "ConnectivityReceiver onReceive, setGlobalParams - status = " + retCode);
			if (retCode != 0)
			{
				proxyStatus = FS_P2P_STATUS_INIT;
				Message.obtain(workerHandler, FS_P2P_REQTYPE_INIT, 1, 0, null).sendToTarget();
			}
		}
	};

	// 参数名称
	private final static int FS_NET_STATUS = 3;
	private final static int FS_IP_ADDR = 4;

	private final static int FS_P2P_RESULT_OK = 0;

	// 请求类型
	private final static int FS_P2P_REQTYPE_INIT = 0;
	private final static int FS_P2P_REQTYPE_ADD_TASK = 1;
	private final static int FS_P2P_REQTYPE_QUERY_TASK = 2;
	private final static int FS_P2P_REQTYPE_MANAGE_TASK = 3;
	private final static int FS_P2P_REQTYPE_SET_GLOBAL_PARAM = 4;
	private final static int FS_P2P_REQTYPE_RELEASE = 6;

	// 任务类型
	private final static int FS_P2P_TASKTYPE_MP4 = 1;
	private final static int FS_P2P_TASKTYPE_MPD = 2;
	private final static int FS_P2P_TASKTYPE_ADAPTIVE = 3;

	// 返回对象类型
	private final static int FS_P2P_OBJTYPE_PLAYURL = 32;
	private final static int FS_P2P_OBJTYPE_VERSION = 512;
	private final static int FS_P2P_OBJTYPE_P2M_STATUS = 2048;

	// 任务操作指令
	private final static int FS_P2P_TASKOPT_FILE = 1;
	private final static int FS_P2P_TASKOPT_PAUSE = 2;
	private final static int FS_P2P_TASKOPT_DELETE = 5;
	private final static int FS_P2P_TASKOPT_PLAY = 6;
	private final static int FS_P2P_TASKOPT_STOP = 7;

	/**
	 * proxyStatus starts at INIT; any value other than STARTED makes isReady false.
	 */
	private final static int FS_P2P_STATUS_INIT = 4;
	private final static int FS_P2P_STATUS_STARTED = 0;

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}
}
