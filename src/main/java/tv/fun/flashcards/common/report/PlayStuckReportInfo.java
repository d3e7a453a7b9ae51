/*
 * Mutable holder for one stall report. Apart from the int state, every value is a String that
 * starts as "", so fields no caller sets read empty rather than null. Position, duration and
 * download rate are all kept as text, so converting numbers is left to the callers that fill it.
 */
package tv.fun.flashcards.common.report;

/**
 * Stall report (flashcards_stuck).
 */
public class PlayStuckReportInfo {
    /**
     * Reads 0 until setState is called.
     */
    private int state;
    private String playOk = "";
    private String hashId = "";
    private String serverIp = "";
    private String stuckPosition = "";
    /**
     * Kept as text, like the position and rate. For example, a caller passes "1200" rather than a
     * number.
     */
    private String stuckTime = "";
    private String downloadRate = "";
    private String stuckResult = "";
    private String clarity = "";
    private String playerType = "";
    private String protocolVersion = "";
    /**
     * Written by setStuckType and read by no getter in this class.
     */
    private String stuckType = "";

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPlayOk() {
        return playOk;
    }

    public String getHashId() {
        return hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getStuckPosition() {
        return stuckPosition;
    }

    public void setStuckPosition(String stuckPosition) {
        this.stuckPosition = stuckPosition;
    }

    public String getStuckTime() {
        return stuckTime;
    }

    public void setStuckTime(String stuckTime) {
        this.stuckTime = stuckTime;
    }

    public String getDownloadRate() {
        return downloadRate;
    }

    public void setDownloadRate(String downloadRate) {
        this.downloadRate = downloadRate;
    }

    public String getStuckResult() {
        return stuckResult;
    }

    public void setStuckResult(String stuckResult) {
        this.stuckResult = stuckResult;
    }

    public String getClarity() {
        return clarity;
    }

    public void setClarity(String clarity) {
        this.clarity = clarity;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setStuckType(String stuckType) {
        this.stuckType = stuckType;
    }
}
