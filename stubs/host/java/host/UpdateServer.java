// Stands in for the game's update server (JDK HttpServer on 127.0.0.1:18080): the app version file, the resource list and its files.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Serves files by path, the query ignored; a path it doesn't hold answers 404. At first it holds
 * the app version file (GBK JSON, verCode 1: no newer app) and the resource list ver.json at
 * version 1 with no files. A path can be set to answer a status instead; "Range: bytes=N-" is
 * answered 206 with the rest. Each request's path (and range) is kept in requests.
 */
public class UpdateServer {
	public static final int PORT = 18080;
	public static final String URL = "http://127.0.0.1:" + PORT + "/";
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private volatile int delayMs;

	public UpdateServer() {
		setVerCode(1);
		put("ver.json", "{\"version\":1,\"files\":[]}".getBytes(StandardCharsets.UTF_8));
	}

	public void put(String path, byte[] data) {
		files.put(path, data);
	}

	/** The app version file's verCode; the APK it names is zt3d.apk. */
	public void setVerCode(int verCode) {
		put("plat_addefault_b_cid_1.json", ("[{\"verCode\":\"" + verCode + "\",\"apkurl\":\"" + URL + "zt3d.apk\"}]")
				.getBytes(Charset.forName("GBK")));
	}

	/** The path answers this status (404, 500...) with no body. */
	public void setStatus(String path, int status) {
		statuses.put(path, status);
	}

	/**
	 * zt3d.apk: the app as the build packs it (manifest and resources), "signed" with the release key,
	 * signed with an "other" key made beside it, or "unsigned".
	 */
	public void putApk(String signer) throws Exception {
		File apk = File.createTempFile("zt3d", ".apk");
		try {
			Files.copy(Paths.get("target/resources.ap_"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (!signer.equals("unsigned")) {
				ReleaseKey.sign(apk, signer.equals("signed"));
			}
			put("zt3d.apk", Files.readAllBytes(apk.toPath()));
		} finally {
			apk.delete();
		}
	}

	/**
	 * A script's words after "server update": vercode N; put PATH TEXT...; bytes PATH N (N bytes);
	 * status PATH CODE; apk signed|unsigned|other. Answers false for words it doesn't know.
	 */
	public boolean command(String[] words) throws Exception {
		switch (words[0]) {
		case "vercode":
			setVerCode(Integer.parseInt(words[1]));
			return true;
		case "put":
			put(words[1], String.join(" ", Arrays.copyOfRange(words, 2, words.length)).getBytes(StandardCharsets.UTF_8));
			return true;
		case "bytes":
			byte[] data = new byte[Integer.parseInt(words[2])];
			Arrays.fill(data, (byte) 'x');
			put(words[1], data);
			return true;
		case "status":
			setStatus(words[1], Integer.parseInt(words[2]));
			return true;
		case "apk":
			if (!Arrays.asList("signed", "unsigned", "other").contains(words[1])) {
				return false;
			}
			putApk(words[1]);
			return true;
		default:
			return false;
		}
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
		String path = exchange.getRequestURI().getPath().substring(1);
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(range == null ? path : path + " " + range);
		byte[] body = files.get(path);
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (statuses.containsKey(path) || body == null) {
			exchange.sendResponseHeaders(statuses.containsKey(path) ? statuses.get(path) : 404, -1);
		} else {
			from = from < body.length ? from : 0;
			if (from > 0) {
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			}
			exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body, from, body.length - from);
			} catch (IOException e) { // the client read only the length (FileDownloader.GetDownloadFileSize)
			}
		}
		exchange.close();
	}
}
