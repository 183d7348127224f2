package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps the online flag isReady, and networkLive for the screens that watch it, in step with the
 * network: online while a network is available, offline once it is lost.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(final Network network) {
        ColixAppState.isReady = true;
        ColixAppState.networkLive.postValue(true);
    }

    @Override
    public void onLost(final Network network) {
        ColixAppState.isReady = false;
        ColixAppState.networkLive.postValue(false);
    }
}
