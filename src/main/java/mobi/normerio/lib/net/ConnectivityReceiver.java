package mobi.normerio.lib.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Follows the network: networkType is 0 without one, else the active network's type plus one. */
public final class ConnectivityReceiver extends BroadcastReceiver {
	public static volatile int networkType = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		networkType = info != null && info.isConnected() ? info.getType() + 1 : 0;
		ConnectionManager.getInstance().onConnectivityChanged();
	}
}
