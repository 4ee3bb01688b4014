// Stands in for the voice SDK's control server (TCP): registration and status, heartbeats, a room's call session, chat between clients.
package host;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mobi.tikl.wire.control.proto.ChatMessage;
import mobi.tikl.wire.control.proto.ChatMessageServerAck;
import mobi.tikl.wire.control.proto.ControlEnvelope;
import mobi.tikl.wire.control.proto.Notification;
import mobi.tikl.wire.control.proto.ServerHeartbeat;
import mobi.tikl.wire.control.proto.SessionResponse;
import mobi.tikl.wire.control.proto.StatusResponse;

public final class VoiceControlServer implements Closeable {
	private final ServerSocket server;
	private final String mediaHost;
	private final int mediaPort;
	private final boolean nativeAudio;
	private final boolean opus;
	private final Map<String, OutputStream> clients = new ConcurrentHashMap<>();
	private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> members = new ConcurrentHashMap<>();
	/** A busy server refuses new calls (result 1). */
	public volatile boolean busy;

	/** Sessions run on the media server at mediaHost:mediaPort, with native audio and Opus as given. */
	public VoiceControlServer(String mediaHost, int mediaPort, boolean nativeAudio, boolean opus) throws IOException {
		this.mediaHost = mediaHost;
		this.mediaPort = mediaPort;
		this.nativeAudio = nativeAudio;
		this.opus = opus;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::accept, "voice-control");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread thread = new Thread(() -> serve(socket), "voice-control-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException ex) {
				// closed
			}
		}
	}

	private void serve(Socket socket) {
		String user = "";
		try (Socket s = socket) {
			OutputStream out = s.getOutputStream();
			ControlEnvelope in;
			while ((in = ControlEnvelope.parseDelimitedFrom(s.getInputStream())) != null) {
				ControlEnvelope.Builder reply = ControlEnvelope.newBuilder().setTimeStamp(System.currentTimeMillis());
				switch (in.getBodyCase()) {
				case REGISTRATION:
					user = in.getRegistration().getPhone().getUser();
					clients.put(user, out);
					send(out, reply.setStatus(StatusResponse.newBuilder()
							.setCredited(!in.getRegistration().getAppKey().isEmpty())));
					break;
				case PING:
					send(out, reply.setHeartbeat(ServerHeartbeat.newBuilder().setTimeStamp(System.currentTimeMillis())));
					break;
				case CALL_REQUEST:
					if (busy) {
						send(out, reply.setSessionResponse(SessionResponse.newBuilder().setResult(1)));
						break;
					}
					String room = in.getCallRequest().getRoom();
					int id = sessions.computeIfAbsent(room, r -> sessions.size() + 1);
					send(out, reply.setSessionResponse(SessionResponse.newBuilder().setSessionId(id).setServer(mediaHost)
							.setPort(mediaPort).setTalkingEnabled(true).setNativeAudio(nativeAudio).setOpus(opus)));
					Set<String> users = members.computeIfAbsent(room, r -> ConcurrentHashMap.newKeySet());
					users.add(user);
					Notification.Builder status = Notification.newBuilder();
					users.forEach(u -> status.putStatus(u, "connected"));
					for (String u : users)
						if (clients.containsKey(u))
							send(clients.get(u), ControlEnvelope.newBuilder().setTimeStamp(System.currentTimeMillis())
									.setNotification(status));
					break;
				case CHAT_MESSAGE:
				case CHAT_MESSAGE_V2:
					ChatMessage chat = in.hasChatMessage() ? in.getChatMessage() : in.getChatMessageV2().getBody();
					OutputStream to = clients.get(chat.getRecipient());
					if (to != null)
						send(to, in.toBuilder().setTimeStamp(System.currentTimeMillis()));
					send(out, reply.setServerAck(ChatMessageServerAck.newBuilder().setMsgId(chat.getMsgId())));
					break;
				default:
					break;
				}
			}
		} catch (IOException ex) {
			// the client went
		} finally {
			clients.remove(user);
		}
	}

	private static void send(OutputStream out, ControlEnvelope.Builder envelope) throws IOException {
		synchronized (out) {
			envelope.build().writeDelimitedTo(out);
			out.flush();
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
