/*
 * Diffs each new text of the field against the last text seen, mText, and replays the change to
 * the game view as backspaces followed by one insert. setOriginText must seed mText with the
 * field's starting text, or the first diff will not match what the engine holds.
 */
package com.melmemex.icefire;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Turns edits of the text field into engine input: added characters go to GameView.insertText,
 * removed ones to GameView.deleteBackward, one call per character. Done closes the keyboard.
 */
public class IcefireTextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
	private final GameView mGameView;
	private String mText = "";

	public IcefireTextInputWraper(GameView view) {
		mGameView = view;
	}

	public void setOriginText(String text) {
		mText = text;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int common = 0;
		// E.g. old "abcd", new "abXY": the shared prefix is 2, so two deleteBackward calls, then
		// insertText("XY").
		while (common < text.length() && common < mText.length() && text.charAt(common) == mText.charAt(common)) {
			common++;
		}
		for (int i = mText.length(); i > common; i--) {
			mGameView.deleteBackward();
		}
		if (text.length() > common) {
			mGameView.insertText(text.substring(common));
		}
		mText = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			GameView.closeIMEKeyboard();
		}
		// False lets the editor run its default action as well.
		return false;
	}
}
