package tv.fun.com.funnet.aws;

import android.util.SparseArray;

/**
 * Remembers, per backup type, the backup address that last answered; null clears it after a
 * failure so that BackUpHostUrl moves on to the next address.
 */
public class HostHelper {

    private static HostHelper instance;

    private final SparseArray<String> backUpHosts = new SparseArray<String>();

    public static synchronized HostHelper getInstance() {
        if (instance == null) {
            instance = new HostHelper();
        }
        return instance;
    }

    public synchronized void setBackUpHost(String host, int type) {
        if (host == null) {
            backUpHosts.remove(type);
        } else {
            backUpHosts.put(type, host);
        }
    }

    public synchronized String getBackUpHost(int type) {
        return backUpHosts.get(type);
    }
}
