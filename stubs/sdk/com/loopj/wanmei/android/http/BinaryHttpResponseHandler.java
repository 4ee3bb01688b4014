// Stand-in for the updater's fork of the loopj async HTTP client (not served anywhere): the download's callbacks.
package com.loopj.wanmei.android.http;

/**
 * Where one download goes and what to do when it ends; content is the file name.
 */
public class BinaryHttpResponseHandler {
	final String fileName;
	final String destDir;

	public BinaryHttpResponseHandler(String fileName, String destDir) {
		this.fileName = fileName;
		this.destDir = destDir;
	}

	public void onSuccess(int statusCode, String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onNotifySize(int size, String filename) {
	}
}
