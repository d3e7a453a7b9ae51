package tv.fun.children.video;

/**
 * 视频播放控制接口
 */
public interface PlayerControl {
    // 恢复播放
    void start();

    // 暂停
    void pause();

    // 当前视频总时长
    int getDuration();

    // 当前播放位置（毫秒）
    int getCurrentPosition();

    // seek到新的播放位置（毫秒）
    void seekTo(int pos);

    // 当前是否处于播放状态
    boolean isPlaying();

    // 是否循环播放
    boolean isLooping();

    void setLooping(boolean loop);

    /**
     * VideoView treats 1 and 2 as special modes; every other value keeps the aspect ratio.
     */
    void setVideoMode(int mode);
}
