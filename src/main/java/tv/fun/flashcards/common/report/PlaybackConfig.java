package tv.fun.flashcards.common.report;

/**
 * Special (topic) and pay settings of the video being played, sent with the play report.
 * Nothing in the app sets them, so they are sent empty.
 */
public class PlaybackConfig {
    private static PlaybackConfig instance;

    private String specialId = "";
    private String specialType = "";
    private String isSpecial = "";
    private String playType = "";
    private String operaWay = "";
    private String payType = "";
    private String payPackageType = "";
    private String video = "";
    private String address = "";

    public static synchronized PlaybackConfig getInstance() {
        if (instance == null) {
            instance = new PlaybackConfig();
        }
        return instance;
    }

    public String getSpecialId() {
        return specialId;
    }

    public String getSpecialType() {
        return specialType;
    }

    public String getIsSpecial() {
        return isSpecial;
    }

    public String getPlayType() {
        return playType;
    }

    public String getOperaWay() {
        return operaWay;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayPackageType() {
        return payPackageType;
    }

    public String getVideo() {
        return video;
    }

    public String getAddress() {
        return address;
    }
}
