package tv.fun.flashcards.common.report;

/**
 * Page and media of the video being played, for the video reports.
 */
public class ReportParams {
    private static ReportParams instance;

    private String pageType = "";
    private String playMode = "";
    private String mediaId = "";
    private String channelType = "";
    private String videoCategory = "";
    private String sourceType = "";
    private String clientType = "";

    public static synchronized ReportParams getInstance() {
        if (instance == null) {
            instance = new ReportParams();
        }
        return instance;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setVideoCategory(String videoCategory) {
        this.videoCategory = videoCategory;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
