// Stands in for the game's update server (JDK HttpServer on 127.0.0.1:18080): the app version file, the resource list and its files.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves files by path, the query ignored; a path it doesn't hold answers 404. At first it holds
 * the app version file (GBK JSON, verCode 1: no newer app) and the resource list ver.json at
 * version 1 with no files.
 */
public class UpdateServer {
	public static final int PORT = 18080;
	public static final String URL = "http://127.0.0.1:" + PORT + "/";
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private HttpServer server;
	private volatile int delayMs;

	public UpdateServer() {
		put("plat_addefault_b_cid_1.json", ("[{\"verCode\":\"1\",\"apkurl\":\"" + URL + "zt3d.apk\"}]")
				.getBytes(Charset.forName("GBK")));
		put("ver.json", "{\"version\":1,\"files\":[]}".getBytes(StandardCharsets.UTF_8));
	}

	public void put(String path, byte[] data) {
		files.put(path, data);
	}

	/** A slow network: each answer waits this long. */
	public void setDelay(int ms) {
		delayMs = ms;
	}

	public synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", this::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
