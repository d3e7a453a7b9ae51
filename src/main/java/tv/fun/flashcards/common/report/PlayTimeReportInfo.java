/*
 * Mutable holder for one play-time report. Watch, stall and pause times and the report stamp are
 * longs, the stall and pause counts are strings, and the other fields default to "" so unset ones
 * read empty. setStartTime writes the same field as setRealWatchTime, so the last of the two calls
 * decides what getRealWatchTime returns. setEndReason is the only writer of playBreakReason.
 */
package tv.fun.flashcards.common.report;

/**
 * Play-time report (flashcards_playtm and flashcards_play). Until VideoReportUtil turns it into
 * a duration, realWatchTime holds the elapsedRealtime() stamp of the start, set through setStartTime.
 */
public class PlayTimeReportInfo {
    /**
     * Written by both setRealWatchTime and setStartTime. For example, setStartTime(5000) and then
     * setRealWatchTime(42000) leaves 42000, a duration rather than the stamp.
     */
    private long realWatchTime;
    private long totalStuckTime;
    private long totalPauseTime;
    private long reportTimeStamp;
    private int state;
    /**
     * Filled through setEndReason and read by getPlayBreakReason.
     */
    private String playBreakReason = "";
    private String infoHashId = "";
    private String serverIp = "";
    private String startPos = "";
    private String endPos = "";
    /**
     * The stall and pause counts are strings, unlike the time totals above. A caller passes "3"
     * for three stalls, not 3.
     */
    private String totalStuckNumber = "";
    private String totalPauseNum = "";
    private String playerType = "";
    private String clarity = "";
    private String videoType = "";
    private String mediaType = "";
    private String mediaId = "";
    /**
     * extraId and ownerId are written by their setters and read by no getter in this class.
     */
    private String extraId = "";
    private String ownerId = "";
    private String episodeId = "";
    private String protocolVersion = "";

    public long getRealWatchTime() {
        return realWatchTime;
    }

    public void setRealWatchTime(long realWatchTime) {
        this.realWatchTime = realWatchTime;
    }

    public long getTotalStuckTime() {
        return totalStuckTime;
    }

    public void setTotalStuckTime(long totalStuckTime) {
        this.totalStuckTime = totalStuckTime;
    }

    public long getTotalPauseTime() {
        return totalPauseTime;
    }

    public void setTotalPauseTime(long totalPauseTime) {
        this.totalPauseTime = totalPauseTime;
    }

    public long getReportTimeStamp() {
        return reportTimeStamp;
    }

    public void setReportTimeStamp(long reportTimeStamp) {
        this.reportTimeStamp = reportTimeStamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPlayBreakReason() {
        return playBreakReason;
    }

    public String getInfoHashId() {
        return infoHashId;
    }

    public void setInfoHashId(String infoHashId) {
        this.infoHashId = infoHashId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getStartPos() {
        return startPos;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public String getEndPos() {
        return endPos;
    }

    public void setEndPos(String endPos) {
        this.endPos = endPos;
    }

    public String getTotalStuckNumber() {
        return totalStuckNumber;
    }

    public void setTotalStuckNumber(String totalStuckNumber) {
        this.totalStuckNumber = totalStuckNumber;
    }

    public String getTotalPauseNum() {
        return totalPauseNum;
    }

    public void setTotalPauseNum(String totalPauseNum) {
        this.totalPauseNum = totalPauseNum;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Writes realWatchTime, so it must not be called after the real watch time has been stored, or
     * the duration is replaced by a stamp.
     */
    public void setStartTime(long startTime) {
        this.realWatchTime = startTime;
    }

    /**
     * Why playback ended, sent as "pbre".
     */
    public void setEndReason(String endReason) {
        this.playBreakReason = endReason;
    }
}
