/*
 * Mutable holder for one first-buffer report: long duration, start and report-stamp fields, an int
 * state, and string fields that default to "" so unset ones read empty. setStartTime and
 * setBufferTotalTime write the same field, so the order of calls decides what getBufferTotalTime
 * returns. Read after setStartTime alone, it returns the raw start stamp rather than a duration.
 * setResultCode is the only writer of bufferOk.
 */
package tv.fun.flashcards.common.report;

/**
 * First-buffer report (flashcards_fbuffer). Until VideoReportUtil turns it into a duration,
 * bufferTotalTime holds the elapsedRealtime() stamp of the start, set through setStartTime.
 */
public class FirstBufferReportInfo {
    /**
     * Both setStartTime and setBufferTotalTime write this field. For example, setStartTime(10000)
     * and then setBufferTotalTime(800) leaves 800, while the reverse order leaves 10000.
     */
    private long bufferTotalTime;
    private long bufferStartTime;
    private long reportTimeStamp;
    private int state;
    /**
     * Filled by setResultCode, not by a setter named after it.
     */
    private String bufferOk = "";
    private String infoHashId = "";
    private String serverIp = "";
    private String mediaType = "";
    private String clarity = "";
    private String bufferPos = "";
    private String videoType = "";
    private String mediaId = "";
    private String playerType = "";
    private String adTime = "";
    private String continuePlay = "";
    private String episodeId = "";
    /**
     * Network rate kept as text, like the other report values. Any unit or formatting is chosen by
     * the caller.
     */
    private String netRateS = "";
    private String downloadRate = "";
    private String mediaServerOk = "";
    private String protocolVersion = "";
    private String messageId = "";

    public long getBufferTotalTime() {
        return bufferTotalTime;
    }

    public void setBufferTotalTime(long bufferTotalTime) {
        this.bufferTotalTime = bufferTotalTime;
    }

    public long getBufferStartTime() {
        return bufferStartTime;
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

    public String getBufferOk() {
        return bufferOk;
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

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getBufferPos() {
        return bufferPos;
    }

    public void setBufferPos(String bufferPos) {
        this.bufferPos = bufferPos;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getAdTime() {
        return adTime;
    }

    public void setAdTime(String adTime) {
        this.adTime = adTime;
    }

    public String getContinuePlay() {
        return continuePlay;
    }

    public void setContinuePlay(String continuePlay) {
        this.continuePlay = continuePlay;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getNetRateS() {
        return netRateS;
    }

    public void setNetRateS(String netRateS) {
        this.netRateS = netRateS;
    }

    public String getDownloadRate() {
        return downloadRate;
    }

    public void setDownloadRate(String downloadRate) {
        this.downloadRate = downloadRate;
    }

    public String getMediaServerOk() {
        return mediaServerOk;
    }

    public void setMediaServerOk(String mediaServerOk) {
        this.mediaServerOk = mediaServerOk;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * The result of the first buffering, sent as "ok".
     */
    public void setResultCode(String resultCode) {
        this.bufferOk = resultCode;
    }

    /**
     * Writes bufferTotalTime, not bufferStartTime. A later setBufferTotalTime overwrites the
     * stamp, and a later setStartTime overwrites a duration.
     */
    public void setStartTime(long startTime) {
        this.bufferTotalTime = startTime;
    }
}
