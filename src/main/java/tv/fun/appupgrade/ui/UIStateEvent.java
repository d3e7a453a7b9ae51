package tv.fun.appupgrade.ui;

/**
 * What the upgrade core tells the upgrade screen through EventBus:
 * state 3 download started, 4 download progress (percent), 5 download finished (filepath or msg).
 */
public class UIStateEvent {
    public int state;
    public int progress;
    public String filepath;
    public String msg;

    public UIStateEvent(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }

    public UIStateEvent(int state, String filepath, String msg) {
        this.state = state;
        this.filepath = filepath;
        this.msg = msg;
    }
}
