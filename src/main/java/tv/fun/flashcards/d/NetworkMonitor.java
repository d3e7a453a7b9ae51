/*
 * Process-wide connectivity watcher. After register, each system connectivity broadcast makes it
 * read the active network and push CONNECTED or DISCONNECTED to every listener. The singleton is
 * created lazily through a holder class and needs the application instance to exist by then.
 * Listeners stay registered until they are removed. unregister must only follow register, because
 * unregistering a receiver that is not registered throws.
 */
package tv.fun.flashcards.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.fun.flashcards.d.NetworkListener.NetworkState;
import tv.fun.flashcards.ui.FunApplication;

public class NetworkMonitor {
	private String tag = "CardNetworkService";
	/**
	 * A copy-on-write set lets listeners be added or removed while a notification is iterating,
	 * and it ignores duplicates.
	 */
	private CopyOnWriteArraySet<NetworkListener> listeners = new CopyOnWriteArraySet<NetworkListener>();
	private BroadcastReceiver receiver;
	private ConnectivityManager connectivityManager;

	private static class InstanceHolder {
		private static NetworkMonitor instance = new NetworkMonitor();
	}

	private NetworkMonitor() {
		connectivityManager = (ConnectivityManager) FunApplication
				.getApplicationInstance().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		createReceiver();
	}

	public static NetworkMonitor getInstance() {
		return InstanceHolder.instance;
	}

	private void createReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equalsIgnoreCase(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Each broadcast is turned into a fresh state read, so listeners can receive
					// the same state several times in a row.
					notifyListeners(getNetworkState());
				}
			}

		};
	}

	public boolean addListener(NetworkListener listener) {
		return listeners.add(listener);
	}

	public boolean removeListener(NetworkListener listener) {
		return listeners.remove(listener);
	}

	private void notifyListeners(NetworkState networkDisconnected) {
		for (NetworkListener listener : listeners) {
			listener.onNetworkStateChanged(networkDisconnected);
		}
	}

	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		FunApplication.getApplicationInstance().registerReceiver(receiver,
				intentFilter);
	}

	public void unregister() {
		FunApplication.getApplicationInstance().unregisterReceiver(receiver);
	}

	/**
	 * Returns CONNECTED whenever any active network info exists, even if its isConnected value,
	 * which is only logged, is false. No active network gives DISCONNECTED.
	 */
	public NetworkState getNetworkState() {
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			Log.v(tag, "isAvalable:" + activeNetworkInfo.isAvailable()
					+ " isRoaming:" + activeNetworkInfo.isRoaming()
					+ " isConnected:" + activeNetworkInfo.isConnected());
		}

		return activeNetworkInfo == null ? NetworkState.DISCONNECTED
				: NetworkState.CONNECTED;
	}
}
