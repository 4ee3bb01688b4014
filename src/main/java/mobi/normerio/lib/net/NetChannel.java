/*
 * Static open and close manage one socket and server address shared by every instance. The
 * instance methods build a MediaPacket for the session, encode it with its packet type and send it
 * to the server. receive blocks for one datagram and parses it into a DataFrame. open must run
 * before any send or receive; otherwise they throw SocketException.
 */
package mobi.normerio.lib.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import com.google.protobuf.ByteString;
import mobi.normerio.lib.net.transport.OutgoingMessage;
import mobi.normerio.lib.net.transport.UdpPacketEncoder;
import mobi.normerio.lib.wire.data.DataFrame;
import mobi.tikl.wire.control.proto.MediaPacket;

/** The session's media channel: one UDP socket to the media server, shared by the session's parts. Frames go
 * out scrambled by UdpPacketEncoder; the server sends its frames as they are. */
public final class NetChannel {
	public static final int KEEP_ALIVE = 1;
	public static final int END_SESSION = 2;
	public static final int ILBC_AUDIO = 3;
	public static final int OPUS_AUDIO = 4;

	private static volatile DatagramSocket socket;
	private static volatile InetSocketAddress server;

	/**
	 * The socket binds to any free local port and is not connected; the server address is set on
	 * each datagram.
	 */
	public static void open(String host, int port) throws IOException {
		server = new InetSocketAddress(host, port);
		socket = new DatagramSocket();
	}

	public static void close() {
		// The field is read once and nulled before closing, so a concurrent send sees either the
		// open socket or null, and close can run twice.
		DatagramSocket s = socket;
		socket = null;
		if (s != null)
			s.close();
	}

	public void sendKeepAlive(int sessionId, boolean alive) throws IOException {
		send(KEEP_ALIVE, MediaPacket.newBuilder().setSessionId(sessionId).setAlive(alive).build());
	}

	public void sendEndSession(int sessionId) throws IOException {
		send(END_SESSION, MediaPacket.newBuilder().setSessionId(sessionId).build());
	}

	public void sendAudio(int sessionId, int sequence, boolean opus, byte[] data, int length) throws IOException {
		// Only the first length bytes of data are copied, so a larger reused buffer can be passed.
		send(opus ? OPUS_AUDIO : ILBC_AUDIO, MediaPacket.newBuilder().setSessionId(sessionId).setSequence(sequence)
				.setAudio(ByteString.copyFrom(data, 0, length)).build());
	}

	private void send(int type, MediaPacket packet) throws IOException {
		DatagramSocket s = socket;
		if (s == null)
			throw new SocketException("media channel closed");
		DatagramPacket datagram = UdpPacketEncoder.encodeToPacket(type, new OutgoingMessage(packet));
		datagram.setSocketAddress(server);
		s.send(datagram);
	}

	public DataFrame receive() throws IOException {
		DatagramSocket s = socket;
		if (s == null)
			throw new SocketException("media channel closed");
		// A longer datagram is cut to 1500 bytes; getLength gives how many were kept.
		byte[] buffer = new byte[1500];
		DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
		s.receive(datagram);
		return DataFrame.parse(buffer, datagram.getLength());
	}
}
