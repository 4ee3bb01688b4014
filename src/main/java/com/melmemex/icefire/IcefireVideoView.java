/*
 * Owns one MediaPlayer at a time, built by open and prepared asynchronously; start before
 * onPrepared only sets a flag, and onPrepared then lays the view out and starts playback. The
 * player draws on this view's surface, which may appear after open, so surfaceCreated and
 * surfaceDestroyed attach and detach it. Layout comes from fixSize, which every setter of rect,
 * ratio or full screen calls again. pause, resume, restart and seekTo do nothing until the player
 * is prepared.
 */
package com.melmemex.icefire;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * A SurfaceView that plays one video, an asset or a URL, inside the rect the game gives it. Its
 * state changes go to the OnVideoEventListener as events: 0 playing, 1 paused, 2 stopped, 3
 * completed, 4 error; 3 and 4 end the video.
 */
public class IcefireVideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public interface OnVideoEventListener {
		void onVideoEvent(int tag, int event);
	}

	private static final int EVENT_PLAYING = 0;
	private static final int EVENT_PAUSED = 1;
	private static final int EVENT_STOPPED = 2;
	private static final int EVENT_COMPLETED = 3;
	private static final int EVENT_ERROR = 4;

	/**
	 * Passed back with every event so one listener can tell several views apart.
	 */
	private final int mTag;
	private OnVideoEventListener mListener;
	private MediaPlayer mPlayer;
	private boolean mPrepared;
	/**
	 * Set by start before prepare finishes; onPrepared consumes it, and stop and stopPlayback
	 * cancel it.
	 */
	private boolean mStartWhenPrepared;
	private boolean mKeepRatio;
	private boolean mFullScreen;
	private boolean mLogoVideo;
	private int mLeft, mTop, mWidth, mHeight;
	private int mFullWidth, mFullHeight;

	public IcefireVideoView(GameApp activity, int tag) {
		super(activity);
		mTag = tag;
		getHolder().addCallback(this);
		setFocusableInTouchMode(true);
	}

	public void setOnCompletionListener(OnVideoEventListener listener) {
		mListener = listener;
	}

	public void setVideoFileName(String path) {
		open(path, true);
	}

	public void setVideoURL(String url) {
		open(url, false);
	}

	private void open(String source, boolean asset) {
		// Releases any earlier player first, so the view never holds two.
		stopPlayback();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			if (asset) {
				AssetFileDescriptor fd = getContext().getAssets().openFd(source);
				mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			} else {
				mPlayer.setDataSource(source);
			}
			// If the surface does not exist yet, surfaceCreated attaches it once it does.
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				mPlayer.setDisplay(getHolder());
			}
			// Finishes in onPrepared, or fails in onError.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("IcefireVideoView", "open " + source + ": " + e);
			sendEvent(EVENT_ERROR);
		}
	}

	public void setVideoRect(int left, int top, int width, int height) {
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
		fixSize();
	}

	public void setKeepRatio(boolean keep) {
		mKeepRatio = keep;
		fixSize();
	}

	public void setFullScreenEnabled(boolean enabled, int width, int height) {
		mFullScreen = enabled;
		mFullWidth = width;
		mFullHeight = height;
		fixSize();
	}

	/**
	 * Lays the view out at its rect, or the whole screen when full screen is on; with keep ratio
	 * the video's own aspect is fitted into that space and centred.
	 */
	public void fixSize() {
		int left = mFullScreen ? 0 : mLeft;
		int top = mFullScreen ? 0 : mTop;
		int width = mFullScreen ? mFullWidth : mWidth;
		int height = mFullScreen ? mFullHeight : mHeight;
		// A size not yet set, 0 by default, leaves the current layout as it is.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (mKeepRatio && mPrepared && mPlayer.getVideoWidth() > 0 && mPlayer.getVideoHeight() > 0) {
			int videoWidth = mPlayer.getVideoWidth();
			int videoHeight = mPlayer.getVideoHeight();
			// Compares aspect ratios by cross-multiplying. E.g. box 800x480, video 640x360: 307200
			// > 288000, so the video is wider; height becomes 800*360/640 = 450 and top moves down
			// (480-450)/2 = 15.
			if (videoWidth * height > width * videoHeight) {
				int fitted = width * videoHeight / videoWidth;
				top += (height - fitted) / 2;
				height = fitted;
			} else {
				// E.g. box 400x400, video 360x640: width becomes 400*360/640 = 225, and left moves
				// right (400-225)/2 = 87 with integer division.
				int fitted = height * videoWidth / videoHeight;
				left += (width - fitted) / 2;
				width = fitted;
			}
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		setLayoutParams(params);
	}

	public void start() {
		if (mPlayer == null) {
			return;
		}
		requestFocus();
		if (mPrepared) {
			mPlayer.start();
			sendEvent(EVENT_PLAYING);
		} else {
			// onPrepared calls start again once the player is ready.
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
			sendEvent(EVENT_PAUSED);
		}
	}

	public void resume() {
		if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
			sendEvent(EVENT_PLAYING);
		}
	}

	public void stop() {
		if (mPlayer != null && mPrepared) {
			// Pause and rewind rather than MediaPlayer.stop, which would need a new prepare before
			// start or restart could play again.
			mPlayer.pause();
			mPlayer.seekTo(0);
			sendEvent(EVENT_STOPPED);
		}
		// Also cancels a start still waiting on prepare.
		mStartWhenPrepared = false;
	}

	public void restart() {
		if (mPlayer != null && mPrepared) {
			mPlayer.seekTo(0);
			mPlayer.start();
			sendEvent(EVENT_PLAYING);
		}
	}

	public void seekTo(int msec) {
		if (mPlayer != null && mPrepared) {
			mPlayer.seekTo(msec);
		}
	}

	/**
	 * After this, only a new open gives the view a player.
	 */
	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
	}

	/** Back while the video has focus goes to the helper, which reports it for each video. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && IcefireVideoHelper.mVideoHandler != null) {
			IcefireVideoHelper.mVideoHandler.sendEmptyMessage(IcefireVideoHelper.KeyEventBack);
			// True keeps Back from reaching the activity as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setbLogoVideo() {
		mLogoVideo = true;
	}

	public boolean getbLogoVideo() {
		return mLogoVideo;
	}

	/**
	 * With no listener set, events are dropped.
	 */
	private void sendEvent(int event) {
		if (mListener != null) {
			mListener.onVideoEvent(mTag, event);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// Only now are the video's own width and height known, so the keep-ratio fit can run.
		fixSize();
		if (mStartWhenPrepared) {
			mStartWhenPrepared = false;
			start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendEvent(EVENT_COMPLETED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		sendEvent(EVENT_ERROR);
		// True marks the error as handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) {
			// Stops the player drawing to a surface that is going away.
			mPlayer.setDisplay(null);
		}
	}
}
