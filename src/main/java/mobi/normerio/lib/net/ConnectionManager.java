/*
 * Keeps one client connection to the control server alive and routes its traffic. run() repeatedly
 * calls runConnectionLoop, which gets the server address from ServerDiscovery, opens a socket and
 * transport, and queues a registration. It then reads ControlEnvelope messages and hands each kind
 * to ChatMessageManager, NotificationDispatcher, ArcVoiceClient or the saved SessionCallback.
 * Outgoing messages never touch the socket on the caller's thread: queueMessage and
 * enqueueEnvelope wrap them in tasks run one at a time, in submission order, on a single-thread
 * executor that connect replaces on every reconnect. stop ends the loops by clearing active.
 */
package mobi.normerio.lib.net;

import android.os.Build;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.talkray.arcvoice.client.ArcVoiceClient;
import mobi.normerio.app.ptt.client.SessionCallback;
import mobi.normerio.lib.im.ChatMessageManager;
import mobi.normerio.lib.im.NotificationDispatcher;
import mobi.normerio.lib.log.AppLog;
import mobi.normerio.lib.net.transport.ProtoStreamTransport;
import mobi.normerio.lib.net.transport.StreamTransport;
import mobi.normerio.lib.phone.PhoneInfo;
import mobi.normerio.lib.util.ClientUtils;
import mobi.normerio.lib.wire.control.CallRequest;
import mobi.normerio.lib.wire.control.ChatMessageV1;
import mobi.normerio.lib.wire.control.ChatMessageV2;
import mobi.normerio.lib.wire.control.ChatroomInviteAck;
import mobi.normerio.lib.wire.control.ChatroomLeaveAck;
import mobi.normerio.lib.wire.control.ControlCommand;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.NotificationMessage;
import mobi.normerio.lib.wire.control.PingMessage;
import mobi.tikl.wire.control.proto.ChatMessageAck;
import mobi.tikl.wire.control.proto.ChatMessageServerAck;
import mobi.tikl.wire.control.proto.ControlEnvelope;
import mobi.tikl.wire.control.proto.Registration;
import mobi.tikl.wire.control.proto.ServerHeartbeat;
import mobi.tikl.wire.control.proto.SessionResponse;
import mobi.tikl.wire.control.proto.StatusResponse;

public class ConnectionManager implements ConnectionListener {

	/**
	 * Counts connection loops that ended in an exception; it is only incremented here, never
	 * reset.
	 */
	private static AtomicInteger failureCount = new AtomicInteger(0);
	static final String TAG = ConnectionManager.class.getName();
	private static volatile String cachedHost = null;
	private Socket socket;
	/**
	 * Replaced on every connect and shut down by disconnect; volatile so a disconnect from another
	 * thread sees the current transport.
	 */
	volatile StreamTransport transport;
	/**
	 * Refreshed by server heartbeats and at the start of each connection loop; checkIdleTimeout
	 * compares it against an eight-minute limit.
	 */
	private long lastActivityTime = System.currentTimeMillis();
	private static volatile boolean running = true;

	private static ConnectionManager instance = new ConnectionManager();
	private String deviceId;
	/**
	 * Cleared by stop and set again by setPhoneInfo; run() and both loops in runConnectionLoop
	 * stop once it is false.
	 */
	private volatile boolean active = true;
	private ExecutorService executor;
	/**
	 * Callback from the latest startCall; handleSessionResp delivers the next SessionResponse to
	 * it and then clears it.
	 */
	private volatile SessionCallback caller;
	/**
	 * True only after a server heartbeat has arrived on the current connection; reset to false at
	 * the start of each connection loop and after a failure. onConnectivityChanged uses it to
	 * choose between disconnecting and the idle check.
	 */
	private static boolean connectionBroken = false;

	/**
	 * Time at which the latest connection had its login and first ping queued.
	 */
	public long lastSyncTime;
	private static PhoneInfo phoneInfo;

	private ConnectionManager() {
		// Built from the construction time, so it changes with each process start: constructed at
		// 1000 ms it is "myAndroidId:1000", which sendRegistration turns into
		// "myAndroidId:1000:Version:1.13".
		deviceId = "myAndroidId:" + System.currentTimeMillis();
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * Only heartbeats count as activity; other envelopes do not move lastActivityTime, so the idle
	 * check is driven by heartbeats alone.
	 */
	private void onActivity(ServerHeartbeat heartbeat) {
		connectionBroken = true;
		lastActivityTime = System.currentTimeMillis();
		System.currentTimeMillis();
	}

	private void handleStatus(StatusResponse cm) {
		if(cm.getCredited()) {
			ArcVoiceClient.INSTANCE.setCredited();
		}
	}

	private void handleSuperChatMessage(ChatMessageV1 cm) {
		dispatchSuperChat(new SuperChatMessage(cm));
	}

	private void handleSuperChatMessageV2(ChatMessageV2 cm) {
		dispatchSuperChat(new SuperChatMessage(cm));
	}

	private void handleChatInviteAck(ChatroomInviteAck invite) {
		new StringBuilder("Received Chatroom Invite AckS for chatId ").append(invite.chatId).append(" success ")
				.append(invite.success).append(" with msgId ").append(invite.msgId);
		// A negative success value means the join failed; zero and any positive value count as
		// joined.
		if(invite.success<0) {
			ArcVoiceClient.INSTANCE.onChatroomJoinFailed();
		} else {
			ArcVoiceClient.INSTANCE.onChatroomJoined(invite.chatId);
		}
	}

	private void handleChatLeaveAck(ChatroomLeaveAck leave) {
		new StringBuilder("Received Chatroom LeaveAckS for chatroom ").append(leave.chatId).append(" with success ")
				.append(leave.success).append(" with msgId ").append(leave.msgId);
		ArcVoiceClient.INSTANCE.onChatroomLeft(leave.chatId);
	}

	private void handleSessionResp(SessionResponse resp) {
		String.format("handleSessionResp {}", resp.getResult());
		// A response with no saved caller is dropped; clearing after delivery gives each startCall
		// at most one response, and a second startCall before the reply replaces the first
		// callback.
		if (caller != null) {
			caller.onSessionResponse(resp);
			caller = null;
		}
	}
	private void handleChatMessageAck(ChatMessageAck cm) {
		new StringBuilder("Received Chat Message Ack from ").append(cm.getSenderUser()).append("")
				.append(cm.getSenderDomain()).append(" with msgId ").append(cm.getMsgId());
		ChatMessageManager.INSTANCE.onMessageAck(cm);
	}

	private void handleChatMessageServerAck(ChatMessageServerAck cm) {
		new StringBuilder("Received Chat Message ServerAck for msgId ").append(cm.getMsgId());
		ChatMessageManager.INSTANCE.onServerAck(cm);
	}

	private void handleNotification(NotificationMessage cm) {
		NotificationDispatcher.INSTANCE.dispatch(cm);
	}
	

	private void dispatchSuperChat(SuperChatMessage cm) {
		new StringBuilder("Received Super Chat Message from ").append(cm.getSourcePhone()).append(" with msgId ")
				.append(cm.getMsgId());
		// Errors from the message manager are caught here so one bad chat message cannot end the
		// read loop and force a reconnect.
		try {
			ChatMessageManager.INSTANCE.onMessage(cm);
		} catch (Exception ex) {
			new StringBuilder("Exception while handing chat message..").append(ex);
		}
	}


	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Called only from runConnectionLoop; it blocks in ServerDiscovery.discoverServer until a host
	 * and port are known, and any IOException from opening the socket or streams goes back to the
	 * 2 s retry there.
	 */
	private void connect() throws IOException {
		// Any socket left from the previous attempt is closed first; close errors are ignored
		// because the reference is cleared regardless.
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception ex) {
				// the old socket is dropped either way
			} finally {
				socket = null;
			}
		}

		// The executor is swapped under the same lock that queueMessage and enqueueEnvelope hold,
		// so nothing is submitted to the old executor after its shutdown; tasks already queued on
		// it still run, as ExecutorService.shutdown allows.
		synchronized (this) {
			executor.shutdown();
			executor = Executors.newSingleThreadExecutor();
		}
		ServerDiscovery.discoverServer();
		
		if (isSecure()) {
			socket = ClientUtils.openSocket(ServerDiscovery.getHost(), ServerDiscovery.getPort()+10);
			transport = new SecureStreamTransport(socket, new AppLog(TAG), 1000 * 60 * 2);
		} else {
			socket = ClientUtils.openSocket(ServerDiscovery.getHost(), ServerDiscovery.getPort());
			transport = new ProtoStreamTransport(socket, new AppLog(TAG), 1000 * 60 * 2);
		}
		transport.setupStreams(true);
	}

	private void disconnect() {
		// Locks on this so it cannot interleave with the executor swap in connect; with no
		// transport yet it does nothing.
		synchronized (this) {
			if (transport != null) {
				transport.shutDown();
			}
		}
	}

	/**
	 * Every outgoing envelope gets the same fixed session id and sequence 0; only the timestamp
	 * changes.
	 */
	private ControlEnvelope.Builder newPacketBuilder() {
		return ControlEnvelope.newBuilder().setSessionId("").setTimeStamp(System.currentTimeMillis()).setSequence(0);
	}

	/**
	 * With eight minutes being 480000 ms, a last activity at time 0 leads to a disconnect from
	 * 480001 on; until then each call sends a ping instead.
	 */
	private void checkIdleTimeout() {
			// nothing heard from the server in 8 minutes: force a shutdown
			if (lastActivityTime + (8 * 60000) < System.currentTimeMillis()) {
				disconnect();
			} else {
				sendHeartbeat();
			}
	}

	private void sendHeartbeat() {
		queueMessage(new PingMessage());
	}

	/**
	 * Runs one connection from setup to failure: retry connect and login every 2 s until both
	 * succeed, queue a ping, then read and dispatch envelopes until a read fails or the loops are
	 * told to stop.
	 */
	private void runConnectionLoop() {
		try {
			lastActivityTime = System.currentTimeMillis();
			connectionBroken = false;

			while (running && active) {

				try {
					connect();
					// sendLogin only queues the registration, so a failure while it is written
					// does not show up here and does not trigger the 2 s retry.
					sendLogin();
					break;
				} catch (IOException ioe) {
					ioe.printStackTrace();
					// An interrupt during this sleep leaves through the Throwable handler below.
					Thread.sleep(2000);
				}
			}

			sendHeartbeat();

			lastSyncTime = System.currentTimeMillis();

			while (running && active) {
				// read first to make sure we don't have a broken connection
				ControlEnvelope envelope = transport.readMessage();

				// A null envelope with the socket still present is treated as a quiet period and
				// answered with a ping; a null socket is turned into a SocketException so the
				// failure path below runs.
				if (envelope == null) {
					if (transport.getSocket() == null) {
						throw new SocketException();
					}
					sendHeartbeat();

					continue;
				}

				// Envelope kinds are tested in this order and only the first one present is
				// handled; an envelope with none of them is skipped.
				if (envelope.hasHeartbeat()) {
					ServerHeartbeat heartbeat = envelope.getHeartbeat();
					onActivity(heartbeat);
				} else if (envelope.hasSessionResponse()) {
					SessionResponse m = envelope.getSessionResponse();
					handleSessionResp(m);
				} else if (envelope.hasStatus()) {
					StatusResponse m = envelope.getStatus();
					handleStatus(m);
				} else if (envelope.hasChatMessage()) {
					ChatMessageV1 cm = ClientUtils.fromProto(envelope.getChatMessage());
					// The converted message takes its time from the envelope.
					cm.timeStamp = envelope.getTimeStamp();
					handleSuperChatMessage(cm);
				} else if (envelope.hasChatMessageV2()) {
					ChatMessageV2 cm = ClientUtils.fromProto(envelope.getChatMessageV2());
					cm.timeStamp = envelope.getTimeStamp();
					handleSuperChatMessageV2(cm);
				} else if (envelope.hasChatMessageAck()) {
					ChatMessageAck cm = envelope.getChatMessageAck();
					handleChatMessageAck(cm);
				} else if (envelope.hasServerAck()) {
					ChatMessageServerAck cm = envelope.getServerAck();
					handleChatMessageServerAck(cm);
				} else if (envelope.hasNotification()) {
					NotificationMessage nm = ClientUtils.fromProto(envelope.getNotification());
					handleNotification(nm);
				} else if (envelope.hasInviteAck()) {
					ChatroomInviteAck nm = ClientUtils.fromProto(envelope.getInviteAck());
					handleChatInviteAck(nm);
				} else if (envelope.hasLeaveAck()) {
					ChatroomLeaveAck nm = ClientUtils.fromProto(envelope.getLeaveAck());
					handleChatLeaveAck(nm);
				}

			}
		} catch (Throwable ioe) {
			failureCount.incrementAndGet();
			connectionBroken = false;
			disconnect();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
			}
		}
		
	}

	private boolean isSecure() {
		return false;
	}

	public void sendControl(int id, int status, String msg) {
		queueMessage(new ControlCommand(id, status, msg));
	}

	public void startCall(CallRequest request, SessionCallback caller) {
		// The callback is stored before the request is queued, so it is in place before the
		// request can be sent.
		this.caller = caller;
		new StringBuilder("Saved caller ").append(this.caller);
		queueMessage(request);
	}

	/**
	 * Synchronized so the executor field is read under the lock connect uses to replace it; the
	 * envelope is written later on the executor thread, in submission order.
	 */
	public synchronized void enqueueEnvelope(final ControlEnvelope envelope) {
		EnvelopeTask envelopeTask = new EnvelopeTask(this, envelope);
		executor.execute(envelopeTask);
	}

	public synchronized void queueMessage(ControlMessage message) {
		MessageTask messageTask = new MessageTask(this, message);
		executor.execute(messageTask);
	}

	public void setPhoneInfo(PhoneInfo ph) {
		// Also re-enables the loops after stop; the stored info is static and used by every later
		// registration.
		active = true;
		ConnectionManager.phoneInfo = ph;
	}

	/**
	 * Fills the registration from the stored PhoneInfo, the ArcVoiceClient app key, the device id
	 * and android.os.Build fields, with fixed login, client and OS type codes, and queues it like
	 * any other envelope.
	 */
	public void sendRegistration() {
		Registration.Builder builder = Registration.newBuilder();

		builder.setLoginType(0);
		builder.setPhone(ClientUtils.toProto(phoneInfo));
		builder.setAppKey(ArcVoiceClient.INSTANCE.getAppKey());
		builder.setClientId(deviceId + ":Version:1.13");
		builder.setClientVersion("1.13");
		builder.setClientType(1);
		builder.setManufacturer(Build.MANUFACTURER);
		builder.setModel(Build.MODEL);
		builder.setProduct(Build.PRODUCT);
		builder.setDisplay(Build.DISPLAY);
		builder.setBrand(Build.BRAND);
		builder.setOsType(3);
		builder.setPlatform("android");
		Registration registration = builder.build();

		ControlEnvelope.Builder ebBuilder = newPacketBuilder();
		ebBuilder.setRegistration(registration);
		enqueueEnvelope(ebBuilder.build());
	}

	public void sendLogin() {
		sendRegistration();
	}

	/**
	 * A network change on a connection already confirmed by a heartbeat forces a disconnect so
	 * run() reconnects; otherwise the idle check decides between disconnecting and sending a ping.
	 */
	public synchronized void onConnectivityChanged() {
		 {
			 if(connectionBroken && ConnectivityReceiver.networkType>0) {
				new StringBuilder("Checking Connectivity connection may have broken old: 0").append(" new:")
						.append(ConnectivityReceiver.networkType).append(" shutting down");
				disconnect();
			 } else {
				 checkIdleTimeout();
			 }
		}
		
	}

	@Override
	public void run() {
		// Between attempts it waits (int)(Math.random() * 2000) ms, from 0 to 1999; a random value
		// of 0.4 gives 800 ms. An interrupt during that wait ends run().
		while (running && active) {
			runConnectionLoop();
			int ms = (int) (Math.random() * 2.0 * 1000);
			new StringBuilder("Will try server in ").append(ms).append(" milliseconds");
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Unlike stop, active stays true, so run() reconnects after the read loop fails.
	 */
	public void shutdown() {
		disconnect();
	}

	public void stop() {
		active = false;
		disconnect();

	}

	/**
	 * Any exception from queuing is swallowed, so a failed presence update is lost without notice
	 * to the caller.
	 */
	public void sendPresenceOn() {
		try {
			sendControl(20, 1, "");
		} catch(Exception ex) {
		}

	}

	public void sendPresenceOff() {
		try {
			sendControl(21, 1, "");
		} catch(Exception ex) {
		}
	}

}
