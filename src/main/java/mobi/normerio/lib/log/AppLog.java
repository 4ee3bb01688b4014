/*
 * Fixes one Android log tag and maps each level onto the matching Log call.
 */
package mobi.normerio.lib.log;

import android.util.Log;

/** A tagged log on Android's Log. */
public final class AppLog {
	private final String tag;

	public AppLog(String tag) {
		this.tag = tag;
	}

	/**
	 * Lets callers skip building trace text when verbose logging is off for this tag.
	 */
	public boolean isTraceEnabled() {
		return Log.isLoggable(tag, Log.VERBOSE);
	}

	public void trace(String msg) {
		Log.v(tag, msg);
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}

	public void info(String msg) {
		Log.i(tag, msg);
	}

	public void warn(String msg) {
		Log.w(tag, msg);
	}

	public void error(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	/**
	 * This method and logException log at warning level, not error.
	 */
	public void logThrowable(String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public void logException(String msg, Exception ex) {
		Log.w(tag, msg, ex);
	}
}
