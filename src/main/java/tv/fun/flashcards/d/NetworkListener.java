/*
 * Callback interface receiving connectivity changes as a two-state value.
 */
package tv.fun.flashcards.d;

public interface NetworkListener {
	public enum NetworkState {
		CONNECTED, // 已连接
		DISCONNECTED // 未连接
	};

	public void onNetworkStateChanged(NetworkState networkStateChanged);
}
