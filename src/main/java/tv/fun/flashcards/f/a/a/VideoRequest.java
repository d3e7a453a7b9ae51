/*
 * Request parameter carrying a video id, title and region; the video tasks read only the id, which
 * they URL-encode into the id query value.
 */
package tv.fun.flashcards.f.a.a;

/***************************************************************************
 *  功能描述:视频请求
 **************************************************************************/

public class VideoRequest extends AuthBase{
    private String videoId;
    private String title;
    private String region;
    
    public VideoRequest(String videoId, String title, String region){
        this.videoId = videoId;
        this.title = title;
        this.region = region;
    }
    
    /**
     * Same as the three-argument form but also stores the token inherited from AuthBase; the other
     * constructor leaves the token null.
     */
    public VideoRequest(String token, String videoId, String title, String region){
        this.videoId = videoId;
        this.title = title;
        this.region = region;
        setToken(token);
    }
    
    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }
    
}
