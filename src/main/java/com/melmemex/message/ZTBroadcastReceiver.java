/*
 * Starts GamePushService on any broadcast it receives, which restarts polling and reloads the
 * saved entries.
 */
package com.melmemex.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ZTBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, GamePushService.class));
	}
}
