package tv.fun.children.video;

/**
 * 视频播放事件监听器
 */
public interface PlaybackListener {

    // 恢复播放
    void onStart();

    // 暂停
    void onPause();

    // 切换视频源时
    void onReset();
}
