/*
 * Process-wide singleton holding one P2PManager, which is created and started by prepare.
 * getPlayer returns null until prepare has run, and each later prepare call replaces the held
 * manager with a new one.
 */
package tv.fun.children;

import android.content.Context;

import tv.fun.p2p.P2PManager;

/**
 * 播放器持有者，统一管理
 */
public final class PlayerHolder {
    public static final PlayerHolder instance = new PlayerHolder();

    private P2PManager player;

    private PlayerHolder() {}

    public final P2PManager getPlayer() {
        return player;
    }

    // 创建并启动播放器
    public final void prepare(Context context, String chipType) {
        // Verbose logging is enabled only when the chip type is "338".
        boolean verbose = "338".equals(chipType);
        player = new P2PManager(context);
        player.setVerbose(verbose);
        boolean loadExtraPlugins = false;
        // The chip type is passed on to the proxy start, with the extra-plugin flag off.
        player.startProxy(null, loadExtraPlugins, chipType);
        player.setPollIntervalMs(1000);
        player.setKernelLog(false);
    }


}
