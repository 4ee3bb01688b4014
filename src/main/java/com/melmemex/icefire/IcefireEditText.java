package com.melmemex.icefire;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The text field the game's keyboard types into. Back leaves it and hands focus back to the game
 * view.
 */
public class IcefireEditText extends EditText {
	private GameView mIcefireGLSurfaceView;

	public IcefireEditText(Context context) {
		super(context);
	}

	public void setIcefireGLSurfaceView(GameView view) {
		mIcefireGLSurfaceView = view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mIcefireGLSurfaceView != null) {
			mIcefireGLSurfaceView.requestFocus();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
}
