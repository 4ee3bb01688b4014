/*
 * Drives the singleton voice client `alice` against in-process control, discovery and media
 * servers, which are started on the first `@Before` and kept in static fields until `@AfterClass`
 * closes them. Each test registers `alice` again. Only the first registration waits for the
 * "register" event, and the event queue is then cleared so `await` sees only the test's own
 * callbacks. `Bob` speaks the control protocol over TCP and media over UDP, so tests can check
 * audio, chat and session state from the other side. The `@After` hook leaves the session and
 * unmutes, so the shared singleton starts every test the same way.
 */
package com.talkray.arcvoice.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.protobuf.ByteString;
import com.talkray.arcvoice.ArcError;
import com.talkray.arcvoice.ArcRegion;
import com.talkray.arcvoice.ArcSessionState;
import com.talkray.arcvoice.ArcVoiceEventHandler;
import host.ShadowNativeAudio;
import host.VoiceControlServer;
import host.VoiceDiscoveryServer;
import host.VoiceMediaServer;
import mobi.normerio.lib.im.ChatMessageManager;
import mobi.normerio.lib.net.NetChannel;
import mobi.normerio.lib.net.SuperChatMessage;
import mobi.normerio.lib.net.transport.OutgoingMessage;
import mobi.normerio.lib.net.transport.UdpPacketEncoder;
import mobi.normerio.lib.session.CallSession;
import mobi.normerio.lib.session.CallWorker;
import mobi.normerio.lib.session.SessionKeepAlive;
import mobi.normerio.lib.wire.data.DataFrame;
import mobi.tikl.wire.control.proto.CallRequest;
import mobi.tikl.wire.control.proto.ChatMessage;
import mobi.tikl.wire.control.proto.ControlEnvelope;
import mobi.tikl.wire.control.proto.MediaPacket;
import mobi.tikl.wire.control.proto.Phone;
import mobi.tikl.wire.control.proto.Registration;

/** Alice is the app's client (ArcVoiceClient); Bob, the other client, speaks the protocol from the test. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSessionTest {
	private static VoiceMediaServer media;
	private static VoiceControlServer control;
	private static VoiceDiscoveryServer discovery;
	/**
	 * Static because the same handler is handed to `register` before every test and must outlive
	 * each test instance.
	 */
	private static final Events events = new Events();
	/**
	 * A singleton, so its session and mute state carry from one test to the next unless `leave`
	 * resets them.
	 */
	private final ArcVoiceClient alice = ArcVoiceClient.INSTANCE;

	@Before
	public void register() throws Exception {
		// Media is created first because control needs its port, and discovery comes last because
		// it needs control's port.
		if (control == null) {
			media = new VoiceMediaServer();
			control = new VoiceControlServer("sdk-north.example", media.getPort(), true, false);
			discovery = new VoiceDiscoveryServer(8800, control.getPort());
		}
		alice.register(RuntimeEnvironment.getApplication(), "app", "secret", ArcRegion.BEIJING, "alice", events);
		// After the first success `registered` short-circuits the wait, so later registrations
		// never block on a callback they may not repeat.
		assertTrue(events.registered || events.await("register"));
		events.registered = true;
		// Clearing here drops the register event and anything left from the previous test before
		// the test body awaits its own events.
		events.seen.clear();
	}

	/** The servers' ports are free again for the next test's. */
	@AfterClass
	public static void closeServers() throws IOException {
		discovery.close();
		control.close();
		media.close();
	}

	@After
	public void leave() {
		alice.leaveSession();
		alice.unmuteSelf();
	}

	@Test
	public void twoClientsHearEachOther() throws Exception {
		// Closing `Bob` at the end of the block sends his END_SESSION packet before his sockets
		// close.
		try (Bob bob = new Bob("room-1")) {
			joinAlice("room-1");
			assertTrue(bob.hearsAudio(true));
			// Snapshot of the played count; the condition below sends one frame every 20 ms poll
			// until the count rises, so one lost datagram does not fail the test.
			int played = ShadowNativeAudio.played.get();
			assertTrue(within(() -> bob.speak() && ShadowNativeAudio.played.get() > played));
		}
	}

	@Test
	public void muteSelfStopsTheFramesSent() throws Exception {
		try (Bob bob = new Bob("room-2")) {
			joinAlice("room-2");
			assertTrue(bob.hearsAudio(true));
			alice.muteSelf();
			// The pause lets frames sent before the mute arrive, and `drain` discards them, so
			// `hearsAudio(false)` only sees frames sent after muting.
			Thread.sleep(100);
			bob.drain();
			assertFalse(bob.hearsAudio(false));
			alice.unmuteSelf();
			assertTrue(bob.hearsAudio(true));
		}
	}

	@Test
	public void leaveSessionEndsIt() throws Exception {
		joinAlice("room-3");
		alice.leaveSession();
		assertTrue(events.await("disconnected"));
		assertEquals(ArcSessionState.DISCONNECTED, alice.getArcSessionState());
		assertFalse(CallSession.INSTANCE.isSessionActive());
	}

	@Test
	public void chatReachesTheOtherClient() throws Exception {
		try (Bob bob = new Bob("room-4")) {
			// Message id 7 is what the poll below matches on, together with text and sender, among
			// whatever the manager already holds.
			bob.send(ControlEnvelope.newBuilder().setChatMessage(ChatMessage.newBuilder().setSender("bob")
					.setRecipient("alice").setMessage("hello alice").setMsgId(7)
					.setSourcePhone(Phone.newBuilder().setUser("bob").setDomain("app"))));
			assertTrue(within(() -> ChatMessageManager.INSTANCE.getMessages().stream()
					.anyMatch(m -> m.getMsgId() == 7 && "hello alice".equals(m.getMessage())
							&& "bob".equals(m.getSourcePhone().user))));
		}
	}

	@Test
	public void callSessionKeepsOneSession() throws Exception {
		CallWorker.nativeAudio = true;
		CallSession.INSTANCE.startSession(501, "sdk-north.example", media.getPort(), false, true);
		assertTrue(events.await("connected"));
		// A second id while 501 is active; starting and then ending 502 must leave 501 connected
		// and queue no new callback.
		CallSession.INSTANCE.startSession(502, "sdk-north.example", media.getPort(), false, true);
		CallSession.INSTANCE.endSession(502);
		assertTrue(CallSession.INSTANCE.isSessionActive());
		assertEquals(ArcSessionState.CONNECTED, alice.getArcSessionState());
		// `await` consumed events only up to "connected", so an empty queue means the 502 calls
		// raised nothing.
		assertTrue(events.seen.isEmpty());
		CallSession.INSTANCE.endSession(501);
		assertFalse(CallSession.INSTANCE.isSessionActive());
		// Only ending the id that owns the session ends it and fires the disconnect.
		assertTrue(events.await("disconnected"));
	}

	/** Each tenth media frame heard sends a keep-alive, the first one heard included. */
	@Test
	public void keepAliveGoesOutEveryTenFramesHeard() throws Exception {
		// A loopback UDP socket on a free port receives whatever `NetChannel` sends while it is
		// open.
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// The 300 ms timeout is what ends the receive loop once no more datagrams come.
			server.setSoTimeout(300);
			NetChannel.open("127.0.0.1", server.getLocalPort());
			SessionKeepAlive keepAlive = new SessionKeepAlive(600);
			// `tick` is private, so it is reached by reflection and called by hand a fixed number
			// of times.
			Method tick = SessionKeepAlive.class.getDeclaredMethod("tick");
			tick.setAccessible(true);
			// 21 ticks: keep-alives go out on ticks 1, 11 and 21, which is the 3 counted below.
			for (int n = 0; n < 21; n++)
				tick.invoke(keepAlive);
			int keepAlives = 0;
			byte[] buffer = new byte[1500];
			try {
				while (true) {
					DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
					server.receive(datagram);
					// Datagrams of any other frame type are received but not counted.
					if (DataFrame.parse(buffer, datagram.getLength()).getType() == NetChannel.KEEP_ALIVE)
						keepAlives++;
				}
			} catch (SocketTimeoutException ex) {
				// all sent
			} finally {
				// Closed in `finally` so the channel does not stay pointed at this socket for
				// later tests.
				NetChannel.close();
			}
			assertEquals(3, keepAlives);
		}
	}

	private void joinAlice(String room) throws InterruptedException {
		alice.joinSession(room);
		assertTrue(events.await("connected"));
		assertEquals(ArcSessionState.CONNECTED, alice.getArcSessionState());
	}

	/**
	 * Polls every 20 ms for up to 5 s and returns true on the first poll where the condition
	 * holds.
	 */
	private static boolean within(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
			if (condition.getAsBoolean())
				return true;
		return false;
	}

	static final class Events implements ArcVoiceEventHandler {
		final BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		volatile boolean registered;

		/**
		 * Discards other events until the named one arrives. Each event restarts the 10 s wait,
		 * and false comes only after 10 s with nothing queued. Matched and skipped events are both
		 * consumed.
		 */
		boolean await(String event) throws InterruptedException {
			for (String e; (e = seen.poll(10, TimeUnit.SECONDS)) != null;)
				if (e.equals(event))
					return true;
			return false;
		}

		public void onCallConnected() { seen.add("connected"); }
		/**
		 * Status updates are not recorded, so they never show up in `seen`.
		 */
		public void onCallStatusUpdate(Map users) { }
		public void onCallDisconnected() { seen.add("disconnected"); }
		/**
		 * Errors are recorded with their text, so `await` for a named event skips past them.
		 */
		public void onError(ArcError error) { seen.add("error " + error); }
		public void onRegister() { seen.add("register"); }
	}

	/** The other client: registers on the control server, joins the room's session and speaks on the media server. */
	static final class Bob implements AutoCloseable {
		/**
		 * Field initializers run before the constructor body, so the control socket is already
		 * connected when the constructor's first `send` runs.
		 */
		private final Socket control = new Socket("sdk-north.example", VoiceSessionTest.control.getPort());
		private final DatagramSocket udp = new DatagramSocket();
		private final int sessionId;
		private int sequence;

		/**
		 * Registers as bob in domain "app", asks for the room, then reads length-delimited
		 * envelopes, ignoring any that carry no session response.
		 */
		Bob(String room) throws IOException {
			send(ControlEnvelope.newBuilder().setRegistration(Registration.newBuilder().setAppKey("app")
					.setPhone(Phone.newBuilder().setUser("bob").setDomain("app"))));
			send(ControlEnvelope.newBuilder().setCallRequest(CallRequest.newBuilder().setRoom(room)));
			ControlEnvelope in;
			do {
				in = ControlEnvelope.parseDelimitedFrom(control.getInputStream());
			} while (!in.hasSessionResponse());
			sessionId = in.getSessionResponse().getSessionId();
			// The session response gives both the session id and the media port the UDP socket is
			// connected to.
			udp.connect(new InetSocketAddress("sdk-north.example", in.getSessionResponse().getPort()));
			udp.setSoTimeout(300);
			// The first media packet is a keep-alive carrying the session id, sent before any
			// audio.
			media(NetChannel.KEEP_ALIVE, MediaPacket.newBuilder().setSessionId(sessionId).setAlive(true));
		}

		void send(ControlEnvelope.Builder envelope) throws IOException {
			envelope.build().writeDelimitedTo(control.getOutputStream());
		}

		/**
		 * Sends to the address `udp` is connected to, so this works only after the constructor has
		 * connected it.
		 */
		void media(int type, MediaPacket.Builder packet) throws IOException {
			DatagramPacket datagram = UdpPacketEncoder.encodeToPacket(type, new OutgoingMessage(packet.build()));
			udp.send(datagram);
		}

		/**
		 * Returns false instead of throwing so it can be called from a `BooleanSupplier` lambda.
		 * Each frame takes the next sequence number and carries 38 zero bytes.
		 */
		boolean speak() {
			try {
				media(NetChannel.ILBC_AUDIO, MediaPacket.newBuilder().setSessionId(sessionId).setSequence(sequence++)
						.setAudio(ByteString.copyFrom(new byte[38])));
				return true;
			} catch (IOException ex) {
				return false;
			}
		}

		/** Whether an audio frame arrives, waiting up to 2 s for one when expected, 300 ms when not. */
		boolean hearsAudio(boolean expected) throws IOException {
			// Each receive blocks up to 300 ms, so the loop can run past its deadline by up to one
			// timeout. With `expected` false this is roughly a single 300 ms wait, and frames that
			// are not `ILBC_AUDIO` are skipped.
			for (long end = System.currentTimeMillis() + (expected ? 2000 : 300); System.currentTimeMillis() < end;) {
				try {
					byte[] buffer = new byte[1500];
					DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
					udp.receive(datagram);
					if (DataFrame.parse(buffer, datagram.getLength()).getType() == NetChannel.ILBC_AUDIO)
						return true;
				} catch (SocketTimeoutException ex) {
					// none yet
				}
			}
			return false;
		}

		void drain() throws IOException {
			// With a 1 ms timeout, reads continue until the socket is empty. The 300 ms timeout is
			// then restored, which `hearsAudio` relies on.
			udp.setSoTimeout(1);
			try {
				while (true)
					udp.receive(new DatagramPacket(new byte[1500], 1500));
			} catch (SocketTimeoutException ex) {
				udp.setSoTimeout(300);
			}
		}

		@Override
		public void close() throws IOException {
			// END_SESSION goes out over `udp`, so it must be sent before that socket closes.
			media(NetChannel.END_SESSION, MediaPacket.newBuilder().setSessionId(sessionId));
			udp.close();
			control.close();
		}
	}
}
