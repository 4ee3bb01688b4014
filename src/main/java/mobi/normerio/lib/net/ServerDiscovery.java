/*
 * Finds the control server's host and port by an HTTP GET to a region-specific discovery URL and
 * keeps the answer in static fields that getHost and getPort return. discoverServer blocks the
 * calling thread and only leaves its loop once a reply reports success with a host and a port
 * other than -1; every other outcome waits and tries again. While it runs, the fields hold the
 * sentinel "uninitalized" and -1. Empty, unsuccessful or incomplete replies set CallSession's
 * in-call flag to false, and a successful one sets it to true.
 */
package mobi.normerio.lib.net;

import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.client.ArcVoiceClient;
import mobi.normerio.lib.session.CallSession;
import mobi.normerio.lib.util.ClientUtils;

import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ServerDiscovery {

	private static String serverHost;
	private static int serverPort;

	/**
	 * Shared by every discovery call and reset at the start of each, so each discovery starts the
	 * backoff afresh.
	 */
	private static final Backoff backoff = new Backoff(
			1000, 4000,
			0.2);

	/**
	 * Any region other than BEIJING, including VIRGINIA, maps to the same host; the BEIJING entry
	 * carries its own port in the host string.
	 */
	private static String regionHost(ArcRegion region) {
		String retval;
		switch (region) {
			case VIRGINIA:
				retval = "sdk-east.example";
				break;
			case BEIJING:
				retval = "sdk-north.example:8800";
				break;
			default:
				retval = "sdk-east.example";
		}
		return retval;
	}

	/**
	 * Each retry waits the backoff's next delay and then a further fixed 5000 ms.
	 */
	private static void retryWithBackoff(Backoff backoff) {
		sleepBackoff(backoff);
		sleepAfterFailure();

	}

	private static void sleepBackoff(Backoff backoff) {
		ClientUtils.sleep(backoff.nextDelay());
	}

	public static void resetBackoff() {
		backoff.reset();
	}

	/**
	 * Both the connect and the read limit are 10000 ms, so a stalled attempt fails through the
	 * exception path instead of hanging.
	 */
	public static DefaultHttpClient newHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient;
	}

	private static String buildDiscoveryUrl() {

		StringBuilder builder = new StringBuilder();
		builder.append("http://").append(regionHost(ArcVoiceClient.INSTANCE.getRegion()));
		builder.append("/").append("tikl").append("/");
		builder.append("v1.0");
		builder.append("?clientVersion=").append("1.13");

		final String url = builder.toString();
		return url;

	}

	public static void discoverServer() {

		resetBackoff();

		while (true) {
			// Reset on every pass so a partial answer from an earlier attempt cannot survive into
			// the checks below.
			serverHost = "uninitalized";
			serverPort = -1;

			if (isDiscoveryDone()) {
				break;
			}

			String url = "";
			try {

				url = buildDiscoveryUrl();

				HttpGet request = new HttpGet(url);
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				request.setHeader("Connection", "close");
				request.setHeader("User-Agent", "TiklAndroidClient");

				DefaultHttpClient httpClient = newHttpClient();
				// BasicResponseHandler throws for status codes of 300 and above, which lands in
				// the catch and backs off.
				String content = httpClient.execute(request, responseHandler);
				httpClient.getConnectionManager().shutdown();
				if (content == null) {
					//Failed to contact server
					CallSession.INSTANCE.setInCall(false);
					retryWithBackoff(backoff);
					continue;
				}


				HashMap<String, String> hm = ClientUtils.parseDiscoveryAnswer(content);
				// Boolean.valueOf is true only for "true" in any letter case; a missing key gives
				// false.
				boolean success = Boolean.valueOf(hm.get("success"));

				if (!success) {
					CallSession.INSTANCE.setInCall(false);
					String reason = hm.get("reason");
					// An explicit "false" waits 600000 ms, ten minutes, before the next attempt;
					// any other value that is not true, such as a missing flag, takes the normal
					// backoff.
					if ("false".equalsIgnoreCase(hm.get("success"))) {
						ClientUtils.sleep(600000);
					} else {
						retryWithBackoff(backoff);
					}
					continue;
				}

				CallSession.INSTANCE.setInCall(true);
				hm.get("reason");
				String host = hm.get("host");
				if (host != null)
					serverHost = host;

				String port = hm.get("port");
				// A non-numeric port is ignored and leaves -1, which the check below rejects.
				if (port != null)
					try {
						serverPort = Integer.parseInt(port);
					} catch (NumberFormatException e) {
						// ignore this
					}
				new StringBuilder("Server discovery result: host=").append(serverHost).append(" port=").append(serverPort);

				if (serverHost.equals("uninitalized") || serverPort == -1) {
					CallSession.INSTANCE.setInCall(false);
					retryWithBackoff(backoff);
					continue;
				}

				break;

			} catch (Exception ex) {

				retryWithBackoff(backoff);

				continue;

			}

		}

	}

	private static boolean isDiscoveryDone() {
		return false;
	}

	private static void sleepAfterFailure() {
		ClientUtils.sleep(5000);
	}

	public static String getHost() {
		return serverHost;
	}

	public static int getPort() {
		return serverPort;
	}

}
