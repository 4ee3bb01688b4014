/*
 * Shows a fatal resource-error alert on the UI thread, with text resolved by resource name. Its
 * only button deletes the extracted assets directory, releases JniProxy, finishes the activity and
 * exits the process. showMessageBox posts to the UI thread, and resLoadErrorHandle then posts the
 * dialog itself.
 */
package com.melmemex.icefire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.tortatix.mini.updateengine.UpdateEngineActivity;

public class GameResLoadErrorHandle {

	static public void resLoadErrorHandle()
	{
		GameApp.getApp().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Both strings are looked up by name through getUpdateResourceId.
				String btn_name = GameApp.getApp().getString((GameApp.getApp().getUpdateResourceId("R.string.strinfo_res_error_verify")));
				String str_info = GameApp.getApp().getString((GameApp.getApp().getUpdateResourceId("R.string.strinfo_res_error")));
				Log.d(str_info, btn_name);

				// Not cancelable, so back or an outside tap cannot dismiss it; the button is the
				// only way forward.
				AlertDialog dialog = new AlertDialog.Builder(GameApp.getApp())
				.setTitle("")
				.setMessage(str_info)
				.setPositiveButton(btn_name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						terminateProcess();
						
					}
				}).setCancelable(false).create();
				dialog.show();
			}});
	}

	static public void showMessageBox()
	{
		GameApp.getApp().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				resLoadErrorHandle();
			}});

	}

	/**
	 * The assets directory is removed before release and exit, so the next launch starts without
	 * those files.
	 */
	private static void terminateProcess() {
		UpdateEngineActivity.RemoveDir(GameApp.getAssetsOutDir());
		JniProxy.release();
		GameApp.getApp().finish();
		System.exit(0);
		
	}
}
