/*
 * Wraps an already connected socket in TLS from the platform's default factory and names the
 * socket's host for the handshake. Closing the TLS socket also closes the wrapped one.
 */
package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import mobi.normerio.lib.log.AppLog;
import mobi.normerio.lib.net.transport.ProtoStreamTransport;

/** The control protocol over TLS on the given socket. */
public class SecureStreamTransport extends ProtoStreamTransport {
	public SecureStreamTransport(Socket socket, AppLog log, int socketTimeout) throws IOException {
		super(((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
				socket.getInetAddress().getHostName(), socket.getPort(), true), log, socketTimeout);
	}
}
