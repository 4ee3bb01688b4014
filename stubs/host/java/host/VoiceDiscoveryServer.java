// Stands in for the voice SDK's discovery server (HTTP): tells a client of this client version where the control server is.
package host;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class VoiceDiscoveryServer implements Closeable {
	private final HttpServer server;

	public VoiceDiscoveryServer(int port, int controlPort) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/tikl/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String body = "/tikl/v1.0".equals(exchange.getRequestURI().getPath()) && query != null
					&& query.matches("clientVersion=[\\d.]+")
					? "success=true&host=" + host + "&port=" + controlPort
					: "success=false&reason=unsupported client";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
