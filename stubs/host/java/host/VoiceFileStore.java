// Stands in for the voice SDK's file store: an upload (POST) answers the URL that a download (GET) then serves.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talkray.arcvoice.ArcVoice;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class VoiceFileStore {
	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();

	/** Listens where ArcVoice.fileStoreUrl points. */
	public VoiceFileStore() throws IOException {
		URI uri = URI.create(ArcVoice.fileStoreUrl);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if ("POST".equals(exchange.getRequestMethod())) {
			String name = path + "/" + ids.incrementAndGet() + ".tmf";
			files.put(name, exchange.getRequestBody().readAllBytes());
			body = ("http://" + exchange.getRequestHeaders().getFirst("Host") + name).getBytes(StandardCharsets.UTF_8);
		} else {
			body = files.get(path);
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	public void stop() {
		server.stop(0);
	}
}
