/*
 * Process-wide holder of where the current video was opened from. getInstance creates it lazily
 * under the class lock, so every caller shares one object whose values last until they are
 * overwritten. Each field starts as an empty string and is never null unless a caller passes null.
 */
package tv.fun.flashcards.common.report;

/**
 * Where the video being played was opened from, for the video reports.
 */
public class ChannelInfo {
    private static ChannelInfo instance;

    private String sourceType = "";
    private String channelType = "";
    private String mtype = "";
    private String channelId = "";
    private String columnId = "";
    private String position = "";
    private String blockId = "";

    /**
     * Synchronized so that two first calls on different threads cannot create two instances. The
     * setters are not synchronized.
     */
    public static synchronized ChannelInfo getInstance() {
        if (instance == null) {
            instance = new ChannelInfo();
        }
        return instance;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }
}
