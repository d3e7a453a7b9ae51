/*
 * Collects video playback statistics and sends them as ContentValues events through
 * StatisticService. Callers first run createReporters to attach fresh info objects to the shared
 * ReportManager. Each report method then copies fields from a ReportAssistant into the matching
 * info object. A build method flattens that object into short keys, and addCommonValues appends
 * device and app fields. A send method logs the map and submits it. Static flags make the
 * first-buffer and play-time events fire once until reset, and each report method clears its
 * assistant counters afterwards, even when building or sending threw.
 */
package tv.fun.flashcards.common.report;

import android.content.ContentValues;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obrilor.statistic.StatisticService;

import tv.fun.flashcards.res.AppConfig;
import tv.fun.flashcards.res.Resources2;
import tv.fun.flashcards.common.utils.DeviceIdHelper;
import tv.fun.flashcards.common.utils.DeviceInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class VideoReportUtil {
	/**
	 * Set by sendFirstBuffer after a successful report, and checked by it first, so only one
	 * first-buffer event goes out until setFirstBufferReported(false) is called.
	 */
	private static boolean firstBufferReported;
	/**
	 * The play-time counterpart of firstBufferReported: sendPlayTime checks and sets it in the
	 * same way.
	 */
	private static boolean playTimeReported;
	private static boolean dragReported;

	public static boolean getFirstBufferReported() {
		return firstBufferReported;
	}

	public static void setFirstBufferReported(boolean firstBufferReported) {
		VideoReportUtil.firstBufferReported = firstBufferReported;
	}

	public static boolean getPlayTimeReported() {
		return playTimeReported;
	}

	public static void setPlayTimeReported(boolean playTimeReported) {
		VideoReportUtil.playTimeReported = playTimeReported;
	}

	/**
	 * Replaces any info objects the singleton already holds, so values left from an earlier
	 * playback do not carry into the next reports.
	 */
	public static ReportManager createReporters() {
		ReportManager reportManager = ReportManager.getInstance();
		reportManager.setFirstBufferReport(new FirstBufferReportInfo());
		reportManager.setPlayTimeReport(new PlayTimeReportInfo());
		reportManager.setDragBufferReport(new DragBufferReportInfo());
		reportManager.setPlayStuckReport(new PlayStuckReportInfo());
		return reportManager;
	}

	/**
	 * Assumes the first-buffer info's total and start times were stored earlier as
	 * SystemClock.elapsedRealtime() stamps. They are turned into durations here, and a stamp of 0
	 * or less gives a duration of 0.
	 */
	public static void reportFirstBuffer(ReportManager reportManager,
			ReportAssistant assistant) {
		try {
			FirstBufferReportInfo first = reportManager.getFirstBufferReport();
			// Example: a stored stamp of 10000 read at elapsedRealtime 12500 becomes a total of
			// 2500 ms, which overwrites the stamp on the next line.
			long totalTime = first.getBufferTotalTime() > 0 ? SystemClock
					.elapsedRealtime() - first.getBufferTotalTime() : 0;
			long adTime = first.getBufferStartTime() > 0 ? SystemClock
					.elapsedRealtime() - first.getBufferStartTime() : 0;
			first.setBufferTotalTime(totalTime);
			first.setInfoHashId(assistant.getInfoHashId());
			first.setServerIp(assistant.getServerIp());
			first.setMediaType(assistant.getMediaType());
			first.setClarity(assistant.getClarity());
			first.setBufferPos(String.valueOf(assistant.getStartPostion()));
			first.setVideoType(getTypeCode(assistant.getMediaType()));
			first.setMediaId(assistant.getMediaId());
			first.setPlayerType(assistant.getPlayerType());
			first.setAdTime(String.valueOf(adTime));
			// isReported() is read here, before the reset at the end of the method, so the flag
			// from the previous playback decides "lian".
			first.setContinuePlay(assistant.isReported() ? "1" : "0");
			first.setEpisodeId(assistant.getSerialId());
			// calcDownloadSpeed gives bytes per second, and dividing by 1000 gives kilobytes per
			// second; 500000 becomes "500". Its -1 failure result becomes "0" after integer
			// division. getFirstBufferTime must be on the System.currentTimeMillis scale, which
			// calcDownloadSpeed compares it with.
			first.setNetRateS(String.valueOf(calcDownloadSpeed(
					assistant.getCurrentNetRate(),
					assistant.getFirstBufferTime()) / 1000L));
			first.setDownloadRate("-1");
			first.setMediaServerOk("0");
			first.setProtocolVersion("1");
			first.setState(assistant.retryCount);
			// Sends nothing if a first-buffer event already went out, but the fields above are
			// still overwritten.
			sendFirstBuffer(buildFirstBufferValues(first));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Runs whether or not the try block threw, so the next first-buffer report starts with
		// "lian" as "0" unless something sets the flag again.
		assistant.setReported(false);
	}

	public static void reportStuckBuffer(ReportAssistant assistant,
			ReportManager reportManager) {
		try {
			PlayStuckReportInfo stuckInfo = reportManager.getPlayStuckReport();
			stuckInfo.setHashId(assistant.getInfoHashId());
			stuckInfo.setServerIp(assistant.getServerIp());
			stuckInfo
					.setStuckPosition(String.valueOf(assistant
							.getBufferingPosition()));
			// bufferTime is read before the resets at the end of the method clear it.
			stuckInfo.setStuckTime(String.valueOf(assistant.bufferTime));
			stuckInfo.setDownloadRate("-1");
			stuckInfo.setStuckResult("0");
			stuckInfo.setClarity(String.valueOf(assistant.getClarity()));
			stuckInfo.setPlayerType(assistant.getPlayerType());
			stuckInfo.setProtocolVersion("1");
			stuckInfo.setState(assistant.retryCount);
			// sendStuckBuffer calls toString on every value, so a null hash id, server ip or
			// player type throws NullPointerException. The catch below then drops the event.
			sendStuckBuffer(buildStuckValues(stuckInfo));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		// These resets run even when building or sending failed, so a lost stuck event is never
		// retried with the same timing.
		assistant.startStuckTime = 0L;
		assistant.endStuckTime = 0L;
		assistant.bufferTime = 0L;
	}

	public static void reportDragBuffer(ReportAssistant assistant,
			ReportManager reportManager) {
		try {
			DragBufferReportInfo info = reportManager.getDragBufferReport();
			info.setInfoHashId(assistant.getInfoHashId());
			info.setServerIp(assistant.getServerIp());
			// The download position field is filled from the pause duration, and buildDragValues
			// sends it as "dpos".
			info.setDownloadPos(String.valueOf(assistant.getPauseDuration()));
			info.setStartPos(String.valueOf(assistant.getDragStartPosition()));
			info.setBufferPos(String.valueOf(assistant.getBufferingPosition()));
			info.setDownloadRate("-1");
			info.setPlayerType(assistant.getPlayerType());
			// This millisecond stamp is stored on the info, but buildDragValues writes its own
			// "rt" in seconds and does not read it.
			info.setReportTimeStamp(System.currentTimeMillis());
			info.setClarity(String.valueOf(assistant.getClarity()));
			info.setState(assistant.retryCount);
			info.setProtocolVersion("1");
			sendDragBuffer(buildDragValues(info));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Clears the same stuck timers as reportStuckBuffer, so a drag report also ends any stuck
		// measurement in progress.
		assistant.startStuckTime = 0L;
		assistant.endStuckTime = 0L;
		assistant.bufferTime = 0L;
	}

	public static void reportPlayTime(ReportManager reportManager,
			ReportAssistant assistant) {
		try {
			PlayTimeReportInfo info = reportManager.getPlayTimeReport();
			info.setInfoHashId(assistant.getInfoHashId());
			info.setStartPos(String.valueOf(assistant.getStartPostion()));
			info.setEndPos(String.valueOf(assistant.getEndPostion()));
			// realWatchTime holds an elapsedRealtime start stamp. A stamp of 0 gives a fixed
			// 300000 ms (five minutes) instead of a measured duration. Example: a stamp of 60000
			// read at 180000 gives 120000 ms.
			long watchTime = info.getRealWatchTime() > 0 ? SystemClock
					.elapsedRealtime() - info.getRealWatchTime()
					: 300000L;
			info.setRealWatchTime(watchTime);
			info.setTotalStuckNumber(String.valueOf(assistant.stuckNum));
			info.setTotalStuckTime(assistant.totalStuckTime);
			info.setPlayerType(assistant.getPlayerType());
			info.setClarity(assistant.getClarity());
			info.setVideoType(getTypeCode(assistant.getMediaType()));
			info.setMediaType(assistant.getMediaType());
			info.setMediaId(assistant.getMediaId());
			info.setExtraId(assistant.getInfoSource());
			info.setOwnerId(assistant.getBufferSource());
			info.setEpisodeId(assistant.getSerialId());
			info.setTotalPauseNum(String.valueOf(assistant.pauseNum));
			info.setTotalPauseTime(assistant.totalPauseTime);
			info.setState(assistant.retryCount);
			info.setProtocolVersion("1");
			info.setReportTimeStamp(System.currentTimeMillis());
			// Returns true only when this call actually submitted the play-time event, so the play
			// event below goes out at most once per reset of playTimeReported.
			boolean firstReport = sendPlayTime(buildPlayTimeValues(info),
					reportManager);
			// The server ip field is reused to carry the total buffer time to sendPlayReport,
			// which sends it as "media_time". It is set after the play-time values are built, so
			// "flashcards_playtm" is unaffected.
			info.setServerIp(String.valueOf(assistant.getTotalBufferTime()));
			if (firstReport) {
				sendPlayReport(info);
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Counters are cleared even if reporting failed, so the next play-time report counts stuck
		// and pause events from zero.
		assistant.stuckNum = 0;
		assistant.pauseNum = 0;
		assistant.totalPauseTime = 0L;
		assistant.totalStuckTime = 0L;
	}

	/**
	 * Unlike the other report methods, this one builds its map inline and has no catch, so an
	 * exception from the assistant getters or the statistic service reaches the caller.
	 */
	public static void reportPlayError(ReportAssistant assistant) {
		if (assistant == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("ih", assistant.getInfoHashId());
		values.put("svr", assistant.getServerIp());
		values.put("pos", String.valueOf(assistant.getBufferingPosition()));
		values.put("err", "0");
		values.put("ptype", assistant.getPlayerType());
		values.put("cl", assistant.getClarity());
		values.put("stype", Integer.valueOf(assistant.retryCount));
		values.put("apptype", "tv_app_flashcards");
		values.put("rprotocol", "1");
		values.put("h_mode", Build.MODEL.replaceAll(" ", ""));
		values = addCommonValues(values);
		StatisticService.report(AppConfig.getInstance().getContext(),
				"fun_ott",
				"flashcards_playfailed", values);
		// "nt" comes from addCommonValues, which is why the log reads it after that call.
		Log.d("VideoReportUtil", "playErrorReport:::" + "ih:"
				+ values.get("ih") + ",svr:" + values.get("svr") + ",pos:"
				+ values.get("pos") + "nt:" + values.get("nt") + ",err:"
				+ values.get("err") + ",ptype:" + values.get("ptype") + ",cl:"
				+ values.get("cl") + ",stype:" + values.get("stype"));
	}

	/**
	 * The media id goes to "mid" for video type "1" or "3" and to "vid" for type "2"; the episode
	 * id goes to "eid" only for type "1". Other types send empty strings.
	 */
	public static ContentValues buildFirstBufferValues(
			FirstBufferReportInfo info) {
		ContentValues values = new ContentValues();
		values.put("ih", info.getInfoHashId());
		values.put("server_ip", info.getServerIp());
		values.put("ok", info.getBufferOk());
		values.put("bpos", info.getBufferPos());
		values.put("btm", Long.valueOf(info.getBufferTotalTime()));
		values.put("drate", info.getDownloadRate());
		values.put("nrate", info.getNetRateS());
		values.put("msok", info.getMediaServerOk());
		values.put("ptype", info.getPlayerType());
		values.put("rt", info.getReportTimeStamp());
		values.put("cl", info.getClarity());
		values.put("mid", info.getVideoType().equals("1")
				|| info.getVideoType().equals("3") ? info
				.getMediaId() : "");
		values.put("eid", info.getVideoType().equals("1") ? info
				.getEpisodeId() : "");
		values.put("vid", info.getVideoType().equals("2") ? info
				.getMediaId() : "");
		values.put("vt", info.getVideoType());
		values.put("messageid", info.getMessageId());
		values.put("type", info.getMediaType());
		values.put("lian", info.getContinuePlay());
		values.put("rtm", info.getAdTime());
		values.put("stype", Integer.valueOf(info.getState()));
		values.put("apptype", "tv_app_flashcards");
		values.put("rprotocol", info.getProtocolVersion());
		// The special id and its type are added only when the shared PlaybackConfig has a
		// non-empty special id.
		if (!TextUtils.isEmpty(PlaybackConfig.getInstance().getSpecialId())) {
			values.put("tid", PlaybackConfig.getInstance().getSpecialId());
			values.put("t_type", PlaybackConfig.getInstance().getSpecialType());
		}
		values = addCommonValues(values);
		return values;
	}

	public static void sendFirstBuffer(ContentValues values) {
		if (VideoReportUtil.getFirstBufferReported()) {
			return;
		}
		// getAsString returns null for absent keys, but get("apptype").toString() throws if
		// "apptype" is missing. buildFirstBufferValues always sets it.
		String value = " ok:" + values.getAsString("ok") + ", ih:"
				+ values.getAsString("ih") + ", server_ip:"
				+ values.getAsString("server_ip") + ", bpos:"
				+ values.getAsString("bpos") + ", btm:"
				+ values.getAsString("btm") + ", drate:"
				+ values.getAsString("drate") + ", nrate:"
				+ values.getAsString("nrate") + ", msok:"
				+ values.getAsString("msok") + ", ptype:"
				+ values.getAsString("ptype") + ", rt:"
				+ values.getAsString("rt") + ", cl:"
				+ values.getAsString("cl") + ", mid:"
				+ values.getAsString("mid") + ", eid:"
				+ values.getAsString("eid") + ", vid:"
				+ values.getAsString("vid") + ", vt:"
				+ values.getAsString("vt") + ", messageid:"
				+ values.get("messageid") + ", type:"
				+ values.getAsString("type") + ", lian:"
				+ values.getAsString("lian") + ", rtm:"
				+ values.getAsString("rtm") + ", stype:"
				+ values.getAsString("stype") + ", apptype:"
				+ values.get("apptype").toString() + ", rprotocol:"
				+ values.get("rprotocol");
		Log.d("VideoReportUtil", "firstBuffer:::" + value);
		StatisticService.report(AppConfig.getInstance().getContext(),
				"fun_ott",
				"flashcards_fbuffer", values);
		// The flag is set only after the report call returns, so an exception from
		// StatisticService leaves it false and a later call can send again.
		VideoReportUtil.setFirstBufferReported(true);
	}

	/**
	 * Nothing here guards against repeats; every call to reportStuckBuffer produces one event.
	 */
	public static ContentValues buildStuckValues(PlayStuckReportInfo info) {
		ContentValues values = new ContentValues();
		values.put("ih", info.getHashId());
		values.put("srv", info.getServerIp());
		values.put("ok", info.getPlayOk());
		values.put("stkpos", info.getStuckPosition());
		values.put("stktm", info.getStuckTime());
		values.put("drate", info.getDownloadRate());
		values.put("stkres", info.getStuckResult());
		values.put("ptype", info.getPlayerType());
		values.put("pver", ""); // 播放器版本
		values.put("cl", info.getClarity());
		values.put("stype", Integer.valueOf(info.getState()));
		values.put("apptype", "tv_app_flashcards");
		values.put("rprotocol", info.getProtocolVersion());
		values = addCommonValues(values);
		return values;
	}

	private static void sendStuckBuffer(ContentValues values) {
		String value = "ih:" + values.get("ih").toString() + ", srv:"
				+ values.get("srv").toString() + ", ok:"
				+ values.get("ok").toString() + ", stkpos:"
				+ values.get("stkpos").toString() + ", stktm:"
				+ values.get("stktm").toString() + ", drate:"
				+ values.get("drate").toString() + ", stkres:"
				+ values.get("stkres").toString() + ", pver:"
				+ values.get("pver").toString() + ", cl:"
				+ values.get("cl").toString() + ", ptype:"
				+ values.get("ptype").toString() + ", stype:"
				+ values.get("stype").toString();
		Log.d("VideoReportUtil", "stuckBufferReport:::" + value);
		StatisticService.report(AppConfig.getInstance().getContext(),
				"fun_ott",
				"flashcards_stuck", values);
	}

	public static ContentValues buildDragValues(DragBufferReportInfo info) {
		ContentValues values = new ContentValues();
		values.put("ih", info.getInfoHashId());
		values.put("svr", info.getServerIp());
		values.put("ok", info.getDragOkStatus());
		values.put("dpos", info.getDownloadPos());
		values.put("spos", info.getStartPos());
		values.put("bpos", info.getBufferPos());
		// "btm" comes from whatever total buffer time the drag info already holds, because
		// reportDragBuffer does not set it.
		values.put("btm", Long.valueOf(info.getBufferTotalTime()));
		values.put("drate", info.getDownloadRate());
		values.put("ptype", info.getPlayerType());
		// "rt" is in seconds, while the first-buffer and play-time maps carry the millisecond
		// stamp held on their info objects.
		values.put("rt", Long.valueOf(System.currentTimeMillis() / 1000L));
		values.put("cl", info.getClarity());
		values.put("pver", "");
		values.put("stype", Integer.valueOf(info.getState()));
		values.put("apptype", "tv_app_flashcards");
		values.put("rprotocol", info.getProtocolVersion());
		values = addCommonValues(values);
		return values;
	}

	public static void sendDragBuffer(ContentValues values) {
		String value = "ih:" + values.get("ih") + ", svr:" + values.get("svr")
				+ ", ok:" + values.get("ok") + ", dpos:" + values.get("dpos")
				+ ", spos:" + values.get("spos") + ", bpos:"
				+ values.get("bpos") + ", btm:" + values.get("btm")
				+ ", drate:" + values.get("drate") + ", ptype:"
				+ values.get("ptype") + ", pver:" + values.get("pver")
				+ ", cl:" + values.get("cl") + ", stype:"
				+ values.get("stype");
		Log.d("VideoReportUtil", "dragBufferReport:::" + value);
		StatisticService.report(AppConfig.getInstance().getContext(),
				"fun_ott",
				"flashcards_dbuffer", values);
	}

	/**
	 * "mid" is sent for every video type here, unlike buildFirstBufferValues. "eid" and "vid"
	 * still depend on the type code.
	 */
	public static ContentValues buildPlayTimeValues(PlayTimeReportInfo info) {
		ContentValues values = new ContentValues();
		values.put("ih", info.getInfoHashId());
		values.put("spos", info.getStartPos());
		values.put("epos", info.getEndPos());
		values.put("vtm", Long.valueOf(info.getRealWatchTime()));
		values.put("pn", info.getTotalStuckNumber());
		values.put("tu", Long.valueOf(info.getTotalStuckTime()));
		values.put("ptype", info.getPlayerType());
		values.put("pbre", info.getPlayBreakReason());
		values.put("rt", Long.valueOf(info.getReportTimeStamp()));
		values.put("cl", info.getClarity());
		values.put("vt", info.getVideoType());
		values.put("type", info.getMediaType());
		values.put("mid", info.getMediaId());
		values.put("eid", info.getVideoType().equals("1") ? info
				.getEpisodeId() : "");
		values.put("vid", info.getVideoType().equals("2") ? info
				.getMediaId() : "");
		values.put("sc", info.getTotalPauseNum());
		values.put("st", Long.valueOf(info.getTotalPauseTime()));
		values.put("stype", Integer.valueOf(info.getState()));
		values.put("apptype", "tv_app_flashcards");
		values.put("rprotocol", info.getProtocolVersion());
		values = addCommonValues(values);
		return values;
	}

	public static boolean sendPlayTime(ContentValues values,
			ReportManager manager) {
		// Returning false tells reportPlayTime not to send the companion play event.
		if (getPlayTimeReported()) {
			return false;
		}
		// Every key except "st" and "rprotocol" goes through toString, so a null start or end
		// position, player type or break reason throws before anything is sent.
		String value = "spos:" + values.get("spos").toString() + ", epos:"
				+ values.get("epos").toString() + ", vtm:"
				+ values.get("vtm").toString() + ", pn:"
				+ values.get("pn").toString() + ", tu:"
				+ values.get("tu").toString() + ", ptype:"
				+ values.get("ptype").toString() + ", pbre:"
				+ values.get("pbre").toString() + ", rt:"
				+ values.get("rt").toString() + ", cl:"
				+ values.get("cl").toString() + ", vt:"
				+ values.get("vt").toString() + ", type:"
				+ values.get("type").toString() + ", mid:"
				+ values.get("mid").toString() + ", eid:"
				+ values.get("eid").toString() + ", vid:"
				+ values.get("vid").toString() + ", sc:"
				+ values.get("sc").toString() + ", st:"
				+ values.get("st") + ", stype:"
				+ values.get("stype").toString() + ", apptype:"
				+ values.get("apptype").toString() + ", rprotocol:"
				+ values.get("rprotocol");
		Log.d("VideoReportUtil", "playTime:::" + value);
		StatisticService.report(AppConfig.getInstance().getContext(),
				"fun_ott",
				"flashcards_playtm", values);
		VideoReportUtil.setPlayTimeReported(true);
		return true;
	}

	/**
	 * Builds its own device and app fields instead of calling addCommonValues, so it sends
	 * "app_ver" and "h_mode" and leaves out keys such as "nt" and "dev".
	 */
	public static void sendPlayReport(PlayTimeReportInfo info) {
		ContentValues values = new ContentValues();
		values.put("app_ver", DeviceInfo.getVersionName(AppConfig.getInstance().getContext()));
		values.put("h_mode", Build.MODEL.replaceAll(" ", ""));
		values.put("mac", DeviceIdHelper.getDeviceId());
		values.put("clarity", info.getClarity());
		values.put("is_sp", PlaybackConfig.getInstance().getIsSpecial());
		values.put("play_type", PlaybackConfig.getInstance().getPlayType());
		values.put("opera_way", PlaybackConfig.getInstance().getOperaWay());
		values.put("pay_type", PlaybackConfig.getInstance().getPayType());
		values.put("pay_pk_type", PlaybackConfig.getInstance().getPayPackageType());
		values.put("sp_id", PlaybackConfig.getInstance().getSpecialId());
		values.put("video", PlaybackConfig.getInstance().getVideo());
		values.put("diversity_id", info.getVideoType().equals("1") ? info
				.getEpisodeId() : "");
		values.put("content_id", info.getMediaId());
		values.put("play_start", info.getStartPos());
		values.put("play_end", info.getEndPos());
		// Holds the total buffer time that reportPlayTime placed in the server ip field, not an
		// address.
		values.put("media_time", info.getServerIp());
		values.put("addr", PlaybackConfig.getInstance().getAddress());
		// The real watch time was already turned into a duration by reportPlayTime before this
		// call.
		values.put("play_time", Long.valueOf(info.getRealWatchTime()));
		values.put("source", AppConfig.getInstance().getChannel());
		values.put("user_id", AppConfig.getInstance().getAppKey());
		StatisticService.report(AppConfig.getInstance().getContext(),
				"fun_ott",
				"flashcards_play", values);
		Log.d("VideoReportUtil", "playReport:::,app_ver:"
				+ values.get("app_ver") + ", h_mode:" + values.get("h_mode")
				+ ", mac:" + values.get("mac")
				+ ",clarity:" + values.get("clarity") + ",is_sp:" + values.get("is_sp") + ",play_type:" + values.get("play_type") + ",opera_way:" + values.get("opera_way") + ",pay_type:" + values.get("pay_type") + ",pay_pk_type:" + values.get("pay_pk_type") + ",sp_id:" + values.get("sp_id") + ",video:" + values.get("video") + ",diversity_id:" + values.get("diversity_id") + ",content_id:" + values.get("content_id")
				+ ",play_start:" + values.get("play_start") 
				+ ",play_end:" + values.get("play_end")
				+ ",media_time:" + values.get("media_time")
				+ ",addr:"+ values.get("addr") + ",play_time:" + values.get("play_time") + ",source:" + values.get("source") + ",user_id:" + values.get("user_id"));
	}

	// Every media type is reported with the type code "1".
	public static String getTypeCode(String name) {
		// Because the name is ignored, the "2" and "3" branches in the build methods are never
		// taken for info objects filled by the report methods here.
		return "1";
	}

	/**
	 * Mutates and returns the same map. Keys already present with these names would be
	 * overwritten, but none of the build methods set them.
	 */
	private static ContentValues addCommonValues(ContentValues values) {
		values.put("dev", Build.VERSION.INCREMENTAL);
		values.put("mac", DeviceIdHelper.getDeviceId());
		values.put("ver", DeviceInfo.getVersionName(AppConfig.getInstance().getContext()));
		// Stored as an Integer, so getAsString and the logs show it as its decimal text.
		values.put("nt", Integer.valueOf(DeviceInfo.getNetworkType()));
		values.put("fudid", AppConfig.getInstance().getAppKey());
		values.put("source", AppConfig.getInstance().getChannel());
		return values;
	}

	/**
	 * The video_rate resource array must hold at least six entries, checked in order. The first
	 * two match case-insensitively and the rest exactly. Example: a clarity equal to the third
	 * entry gives "4". Empty or null input, or no match, gives "".
	 */
	public static String getVideoRateCode(String clarity) {
		if (TextUtils.isEmpty(clarity)) {
			return "";
		}
		String code = "";
		String[] array = AppConfig.getInstance().getContext().getResources()
				.getStringArray(Resources2.ArrayRes.video_rate);
		if (clarity.equalsIgnoreCase(array[0])) {
			code = "6";
		} else if (clarity.equalsIgnoreCase(array[1])) {
			code = "5";
		} else if (clarity.equals(array[2])) {
			code = "4";
		} else if (clarity.equals(array[3])) {
			code = "3";
		} else if (clarity.equals(array[4])) {
			code = "2";
		} else if (clarity.equals(array[5])) {
			code = "1";
		}
		return code;
	}

	// Bytes received per second since the given byte count and time.
	public static long calcDownloadSpeed(long rxBytes, long lastTime) {
		long _rxBytes;
		long currentTime;
		try {
			// TrafficStats counts bytes received by the whole device, so rxBytes must be a value
			// read from getTotalRxBytes earlier.
			_rxBytes = TrafficStats.getTotalRxBytes() - rxBytes;
			currentTime = System.currentTimeMillis();
		} catch (NoClassDefFoundError e) {
			ThrowableExtension.printStackTrace(e);
			return -1L;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return -1L;
		}
		// Example: 2000000 bytes over 4000 ms gives 500000. The result passes through an int cast,
		// so rates above Integer.MAX_VALUE are clamped. When no time has passed, the division
		// yields infinity, which the cast also clamps to Integer.MAX_VALUE.
		return (int) (_rxBytes * 1000.0 / ((double) currentTime - lastTime));
	}
}
