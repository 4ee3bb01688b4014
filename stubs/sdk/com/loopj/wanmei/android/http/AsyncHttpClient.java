// Stand-in for the updater's fork of the loopj async HTTP client (not served anywhere): real GETs into files.
package com.loopj.wanmei.android.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs each GET on its thread pool and hands the result to the handler on that pool's thread.
 */
public class AsyncHttpClient {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	private int timeout = 10000;

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void setThreadPool(ThreadPoolExecutor threadPool) {
		this.threadPool = threadPool;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(final String url, final BinaryHttpResponseHandler handler) {
		try {
			threadPool.execute(new Runnable() {
				public void run() {
					download(url, handler);
				}
			});
		} catch (RuntimeException e) { // a pool already shut down
			handler.onFailure(e, handler.fileName);
		}
	}

	/**
	 * Streams the body to destDir/fileName, telling the handler the size so far after each chunk.
	 * A status of 400 or above is a failure.
	 */
	private void download(String url, BinaryHttpResponseHandler handler) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			File file = new File(handler.destDir, handler.fileName);
			file.getParentFile().mkdirs();
			int size = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
					size += read;
					handler.onNotifySize(size, handler.fileName);
				}
			}
			handler.onSuccess(status, handler.fileName);
		} catch (Exception e) {
			handler.onFailure(e, handler.fileName);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
