/*
 * Broadcast receiver that acts only on the account-status-update action with a non-empty
 * updateInfo extra; for the value "phone" its branch is empty, so nothing changes.
 */
package com.melmemex.icefire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UserInfoUpdataReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (("laohu.intent.action.ACCOUNT_STATUS_UPDATE").equals(action)) {
			String extra = intent.getStringExtra("updateInfo");
			if (!TextUtils.isEmpty(extra)) {
				if ("phone".equals(intent.getStringExtra("updateInfo"))) {
					/// 绑定手机的
				}
			}

		}
	}
}
