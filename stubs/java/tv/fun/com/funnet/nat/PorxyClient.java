// Stand-in for the P2P image proxy client and its NAT engine (a peer network that can't be had):
// it connects to nothing and loads nothing; callers waiting on a lock time out.
package tv.fun.com.funnet.nat;

import android.util.Log;

public class PorxyClient {

    private static final String TAG = "PorxyClient";

    private static PorxyClient instance;

    public static synchronized PorxyClient getInstance() {
        if (instance == null) {
            instance = new PorxyClient();
        }
        return instance;
    }

    public void startNat() {
        Log.d(TAG, "startNat: no P2P engine");
    }

    public void connectPorxyServer() {
        Log.d(TAG, "connectPorxyServer: no P2P engine");
    }

    public void loadImage(String url) {
        Log.d(TAG, "loadImage: no P2P engine, " + url);
    }

    /**
     * The lock that a loader waits on for url: no load finishes here, so none is notified.
     */
    public void putLock(String url, Object lock) {
    }
}
