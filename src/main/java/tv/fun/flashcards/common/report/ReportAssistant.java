/*
 * Mutable state of one playback, shared by the code that builds the video reports. The stall and
 * pause stamps, counters and totals are public fields that callers update directly. Positions,
 * buffer times, identifiers and the reported flag are private fields behind accessors. The class
 * does no arithmetic of its own: each total and count is only what a caller last wrote. Nothing
 * here is synchronized, so callers on different threads must order their own updates.
 */
package tv.fun.flashcards.common.report;

/**
 * State of one playback for the video reports: positions in ms, stall and pause counters
 * kept by the player screens and VideoView.
 */
public class ReportAssistant {
    /**
     * Start and end stamps of the current stall, with the stall count and total beside them.
     * Computing a stall's length and adding it to totalStuckTime is left to the callers.
     */
    public long startStuckTime;
    public long endStuckTime;
    public long bufferTime;
    public long stuckNum;
    public long totalStuckTime;
    /**
     * Starts at 0 and is changed only by direct writes to this public field.
     */
    public int retryCount;
    /**
     * The pause fields mirror the stall fields above: two stamps, a running total and a count, all
     * kept by callers.
     */
    public long startPauseTime;
    public long endPauseTime;
    public long totalPauseTime;
    public long pauseNum;
    /**
     * Start and end positions in ms. The accessors keep the field spelling: getStartPostion,
     * setEndPostion and so on.
     */
    private long startPostion;
    private long endPostion;
    private long totalBufferTime;
    private long firstBufferTime;
    private long currentNetRate;
    private long bufferingPosition;
    private long pauseDuration;
    private long dragStartPosition;
    /**
     * false for a new instance. Callers use setReported and isReported to record whether this
     * playback has been reported.
     */
    private boolean reported;
    /**
     * Text fields start as "", so the getters never return null unless a caller sets null.
     */
    private String clarity = "";
    private String serialId = "";
    private String mediaType = "";
    private String mediaId = "";
    private String playerType = "";
    private String infoHashId = "";
    private String serverIp = "";
    private String infoSource = "";
    private String bufferSource = "";

    public long getStartPostion() {
        return startPostion;
    }

    public void setStartPostion(long startPostion) {
        this.startPostion = startPostion;
    }

    public long getEndPostion() {
        return endPostion;
    }

    public void setEndPostion(long endPostion) {
        this.endPostion = endPostion;
    }

    public long getTotalBufferTime() {
        return totalBufferTime;
    }

    public void setTotalBufferTime(long totalBufferTime) {
        this.totalBufferTime = totalBufferTime;
    }

    public long getFirstBufferTime() {
        return firstBufferTime;
    }

    public void setFirstBufferTime(long firstBufferTime) {
        this.firstBufferTime = firstBufferTime;
    }

    public long getCurrentNetRate() {
        return currentNetRate;
    }

    public void setCurrentNetRate(long currentNetRate) {
        this.currentNetRate = currentNetRate;
    }

    public long getBufferingPosition() {
        return bufferingPosition;
    }

    public long getPauseDuration() {
        return pauseDuration;
    }

    public long getDragStartPosition() {
        return dragStartPosition;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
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

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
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

    public String getInfoSource() {
        return infoSource;
    }

    public String getBufferSource() {
        return bufferSource;
    }

}
