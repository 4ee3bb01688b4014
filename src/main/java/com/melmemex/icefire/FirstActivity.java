/*
 * Launch screen that opens IceFireApp in a new task and finishes itself immediately.
 */
package com.melmemex.icefire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面，跳转到 IceFireApp 后关闭自身
 */

public class FirstActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, IceFireApp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Finishing keeps Back from returning to this screen.
		finish();
	}
}
