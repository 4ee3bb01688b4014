/*
 * Turns messages posted from any thread into dialogs on this handler's thread. The handler holds
 * GameApp only weakly, so a message that arrives after the activity is gone is dropped. A plain
 * dialog shows title and text with an OK button that only closes it. An edit-box dialog shows a
 * text field; OK reads its text on this thread, then posts the native result call to the GL thread
 * through GameApp.runOnGLThread.
 */
package com.melmemex.icefire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Shows the dialogs the game asks for on the UI thread: what 1 carries a DialogMessage, what 2 an
 * EditBoxMessage whose text goes back to the engine on the GL thread.
 */
public class IcefireHandler extends Handler {
	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;

	private final WeakReference<GameApp> mActivity;

	public IcefireHandler(GameApp activity) {
		mActivity = new WeakReference<GameApp>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		final GameApp activity = mActivity.get();
		// The activity has been collected, so there is no window left to show a dialog on.
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			// msg.obj must be the object type that matches what; a wrong pairing fails here with
			// ClassCastException.
			DialogMessage dialogMessage = (DialogMessage) msg.obj;
			new AlertDialog.Builder(activity).setTitle(dialogMessage.title).setMessage(dialogMessage.message)
					.setPositiveButton(android.R.string.ok, null).create().show();
			break;
		case HANDLER_SHOW_EDITBOX_DIALOG:
			EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
			final EditText input = new EditText(activity);
			input.setText(editBoxMessage.content);
			// A maxLength of 0 or less leaves the field with no length limit.
			if (editBoxMessage.maxLength > 0) {
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(editBoxMessage.maxLength) });
			}
			new AlertDialog.Builder(activity).setTitle(editBoxMessage.title).setView(input)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Read on the UI thread, which owns the view; only the final string
							// crosses to the GL thread.
							final String text = input.getText().toString();
							activity.runOnGLThread(new Runnable() {
								public void run() {
									GameJNILib.nativeSetEditTextDialogResult(text);
								}
							});
						}
					}).create().show();
			break;
		default:
			break;
		}
	}

	public static class DialogMessage {
		public String title;
		public String message;

		public DialogMessage(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
			this.title = title;
			this.content = content;
			this.maxLength = maxLength;
		}
	}
}
