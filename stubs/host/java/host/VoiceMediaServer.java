// Stands in for the voice SDK's media server (UDP): relays each client's audio frames to the other members of its session.
package host;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mobi.normerio.lib.net.NetChannel;
import mobi.normerio.lib.net.transport.UdpPacketEncoder;
import mobi.normerio.lib.wire.data.DataFrame;
import mobi.tikl.wire.control.proto.MediaPacket;

public final class VoiceMediaServer implements Closeable {
	private static final byte[] UNSCRAMBLE = new byte[256];
	static {
		for (int b = 0; b < 256; b++)
			UNSCRAMBLE[UdpPacketEncoder.INSTANCE.scrambleByte((byte) b) & 0xff] = (byte) b;
	}

	private final DatagramSocket socket;
	private final Map<Integer, Set<SocketAddress>> sessions = new ConcurrentHashMap<>();

	public VoiceMediaServer() throws IOException {
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::relay, "voice-media");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	private void relay() {
		byte[] buffer = new byte[1500];
		while (!socket.isClosed()) {
			DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(datagram);
				DataFrame frame = DataFrame.parse(buffer, datagram.getLength());
				byte[] payload = frame.getPayload();
				for (int n = 0; n < payload.length; n++)
					payload[n] = UNSCRAMBLE[payload[n] & 0xff];
				Set<SocketAddress> members = sessions.computeIfAbsent(MediaPacket.parseFrom(payload).getSessionId(),
						id -> ConcurrentHashMap.newKeySet());
				SocketAddress from = datagram.getSocketAddress();
				if (frame.getType() == NetChannel.END_SESSION) {
					members.remove(from);
					continue;
				}
				members.add(from);
				if (frame.getType() != NetChannel.ILBC_AUDIO && frame.getType() != NetChannel.OPUS_AUDIO)
					continue;
				byte[] out = new DataFrame(frame.getType(), payload).getBytes();
				for (SocketAddress member : members)
					if (!member.equals(from))
						socket.send(new DatagramPacket(out, out.length, member));
			} catch (IOException ex) {
				// a frame that can't be read is dropped; a closed socket ends the loop
			}
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
