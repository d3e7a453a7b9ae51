/*
 * Mutable holder for one buffering-after-seek report: two longs for the buffer duration and the
 * report stamp, an int state, and string fields that default to "" so unset ones read empty rather
 * than null. Two setters write fields that other setters also write. setBufferTime writes the same
 * field as setBufferTotalTime, and setResultCode fills dragOkStatus, which getDragOkStatus
 * returns.
 */
package tv.fun.flashcards.common.report;

/**
 * Buffering-after-seek report (flashcards_dbuffer).
 */
public class DragBufferReportInfo {
    /**
     * Both setBufferTotalTime and setBufferTime write this field, so the later call wins.
     */
    private long bufferTotalTime;
    private long reportTimeStamp;
    /**
     * An int, so it reads 0 until setState is called.
     */
    private int state;
    /**
     * Has no setter of its own and is filled through setResultCode.
     */
    private String dragOkStatus = "";
    private String endReason = "";
    private String infoHashId = "";
    private String serverIp = "";
    private String downloadPos = "";
    private String startPos = "";
    private String bufferPos = "";
    private String downloadRate = "";
    private String playerType = "";
    private String clarity = "";
    private String protocolVersion = "";

    public long getBufferTotalTime() {
        return bufferTotalTime;
    }

    public void setBufferTotalTime(long bufferTotalTime) {
        this.bufferTotalTime = bufferTotalTime;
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

    public String getDragOkStatus() {
        return dragOkStatus;
    }

    public void setEndReason(String endReason) {
        this.endReason = endReason;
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

    public String getDownloadPos() {
        return downloadPos;
    }

    public void setDownloadPos(String downloadPos) {
        this.downloadPos = downloadPos;
    }

    public String getStartPos() {
        return startPos;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public String getBufferPos() {
        return bufferPos;
    }

    public void setBufferPos(String bufferPos) {
        this.bufferPos = bufferPos;
    }

    public String getDownloadRate() {
        return downloadRate;
    }

    public void setDownloadRate(String downloadRate) {
        this.downloadRate = downloadRate;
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

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Writes bufferTotalTime. For example, setBufferTime(350) followed by getBufferTotalTime()
     * returns 350.
     */
    public void setBufferTime(long bufferTime) {
        this.bufferTotalTime = bufferTime;
    }

    /**
     * The result of the buffering, sent as "ok".
     */
    public void setResultCode(String resultCode) {
        this.dragOkStatus = resultCode;
    }
}
