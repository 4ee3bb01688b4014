/*
 * Holds static helpers for the voice client, plus one instance role: a varint cursor over a byte
 * array. The conversion methods map between protobuf control classes and the plain wire.control
 * objects. fromProto builds chat, notification and chatroom-ack objects from incoming messages,
 * and toEnvelope wraps an outgoing ControlMessage in a timestamped ControlEnvelope. Both chat
 * versions share one field copier in each direction, so a field added to ChatMessageV1 must be
 * handled in both copiers.
 */
package mobi.normerio.lib.util;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

import mobi.normerio.lib.net.transport.MessageConversionException;
import mobi.normerio.lib.net.transport.OutgoingMessage;
import mobi.normerio.lib.phone.PhoneInfo;
import mobi.normerio.lib.session.CallWorker;
import mobi.normerio.lib.wire.control.CallRequest;
import mobi.normerio.lib.wire.control.ChatMessageV1;
import mobi.normerio.lib.wire.control.ChatroomInviteAck;
import mobi.normerio.lib.wire.control.ChatroomLeaveAck;
import mobi.normerio.lib.wire.control.ControlCommand;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.NotificationMessage;
import mobi.normerio.lib.wire.control.PingMessage;
import mobi.tikl.wire.control.proto.ChatMessage;
import mobi.tikl.wire.control.proto.ClientHeartbeat;
import mobi.tikl.wire.control.proto.Control;
import mobi.tikl.wire.control.proto.ControlEnvelope;
import mobi.tikl.wire.control.proto.InviteAck;
import mobi.tikl.wire.control.proto.LeaveAck;
import mobi.tikl.wire.control.proto.Notification;
import mobi.tikl.wire.control.proto.Phone;

/** The voice client's helpers: sleeps, the discovery answer, sockets, varints, audio settings and the
 * conversions between the control protocol and the wire.control objects. */
public final class ClientUtils {
	private final byte[] buffer;
	/**
	 * A cursor into buffer; each readVarint continues where the previous one stopped.
	 */
	private int position;

	private ClientUtils(byte[] buffer) {
		this.buffer = buffer;
	}

	/** A reader of the varint at the start of buffer. */
	public static ClientUtils varintReader(byte[] buffer) {
		return new ClientUtils(buffer);
	}

	/** Reads a varint. */
	public int readVarint() {
		int value = 0;
		// Reads 7 bits per byte, low bits first, for at most five bytes (shift 0 to 28). Bytes
		// 0xAC 0x02 give 0x2C | (2 << 7) = 300.
		for (int shift = 0; position < buffer.length && shift < 32; shift += 7) {
			byte b = buffer[position++];
			value |= (b & 0x7f) << shift;
			// A byte with its top bit clear is non-negative as a Java byte, and it ends the
			// varint.
			if (b >= 0)
				return value;
		}
		// Reached when the buffer runs out, or after five bytes all with the top bit set.
		throw new IllegalArgumentException("varint longer than " + buffer.length + " bytes");
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag so the caller can still see it; the sleep just ends
			// early.
			Thread.currentThread().interrupt();
		}
	}

	/** The discovery answer: key=value pairs separated by '&' or line ends. */
	public static HashMap<String, String> parseDiscoveryAnswer(String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Runs of '&', CR and LF count as one separator. "a=1&b = 2\n=x" gives {a=1, b=2}, because
		// a pair starting with '=' or with no '=' is dropped.
		for (String pair : content.split("[&\r\n]+")) {
			int eq = pair.indexOf('=');
			// Splits at the first '=', so "k=v=w" maps k to "v=w". A repeated key keeps its last
			// value.
			if (eq > 0)
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return map;
	}

	public static Socket openSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	/** Whether the speaker is forced on: the session's speaker lock. */
	public static boolean isSpeakerLocked() {
		return CallWorker.speakerLocked;
	}

	/** The device's native output sample rate. */
	public static int nativeOutputSampleRate() {
		return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	}

	public static Phone toProto(PhoneInfo phone) {
		return Phone.newBuilder().setUser(phone.user).setDomain(phone.domain).build();
	}

	private static PhoneInfo fromProto(Phone phone) {
		return new PhoneInfo(phone.getUser(), phone.getDomain());
	}

	public static ChatMessageV1 fromProto(ChatMessage m) {
		// ChatMessageV1 and ChatMessageV2 share the generic copier; the V2 form copies from its
		// body.
		return fromProto(m, new ChatMessageV1());
	}

	public static mobi.normerio.lib.wire.control.ChatMessageV2 fromProto(mobi.tikl.wire.control.proto.ChatMessageV2 m) {
		return fromProto(m.getBody(), new mobi.normerio.lib.wire.control.ChatMessageV2());
	}

	private static <T extends ChatMessageV1> T fromProto(ChatMessage m, T cm) {
		cm.sender = m.getSender();
		cm.recipient = m.getRecipient();
		cm.target = m.getTarget();
		// The wire int indexes MediaType by ordinal, so 0 gives TEXT and 1 gives AUDIO; any other
		// value throws ArrayIndexOutOfBoundsException.
		cm.mediaType = ChatMessageV1.MediaType.values()[m.getMediaType()];
		cm.status = m.getStatus();
		cm.code = m.getCode();
		// Protobuf getters return a default Phone when none is set, so sourcePhone is always set
		// here.
		cm.sourcePhone = fromProto(m.getSourcePhone());
		cm.length = m.getLength();
		cm.message = m.getMessage();
		cm.msgId = m.getMsgId();
		cm.url = m.getUrl();
		cm.kind = m.getKind();
		cm.room = m.getRoom();
		cm.attachmentUrl = m.getAttachmentUrl();
		return cm;
	}

	private static ChatMessage toProto(ChatMessageV1 cm) {
		ChatMessage.Builder b = ChatMessage.newBuilder().setSender(cm.sender).setRecipient(cm.recipient)
				.setTarget(cm.target).setMediaType(cm.mediaType.ordinal()).setStatus(cm.status).setCode(cm.code)
				.setLength(cm.length).setMessage(cm.message).setMsgId(cm.msgId).setUrl(cm.url).setKind(cm.kind)
				.setRoom(cm.room).setAttachmentUrl(cm.attachmentUrl);
		// sourcePhone is the only field allowed to be null; when it is null, no phone is written.
		if (cm.sourcePhone != null)
			b.setSourcePhone(toProto(cm.sourcePhone));
		return b.build();
	}

	public static NotificationMessage fromProto(Notification n) {
		return new NotificationMessage(n.getStatusMap());
	}

	public static ChatroomInviteAck fromProto(InviteAck ack) {
		return new ChatroomInviteAck(ack.getChatId(), ack.getSuccess(), ack.getMsgId());
	}

	public static ChatroomLeaveAck fromProto(LeaveAck ack) {
		return new ChatroomLeaveAck(ack.getChatId(), ack.getSuccess(), ack.getMsgId());
	}

	/** The envelope that carries message on the control connection. */
	public static OutgoingMessage toEnvelope(ControlMessage message) throws MessageConversionException {
		// The envelope and the heartbeat each read the clock separately, so the two timestamps can
		// differ slightly.
		ControlEnvelope.Builder b = ControlEnvelope.newBuilder().setTimeStamp(System.currentTimeMillis());
		if (message instanceof PingMessage) {
			b.setPing(ClientHeartbeat.newBuilder().setTimeStamp(System.currentTimeMillis()));
		} else if (message instanceof ControlCommand) {
			ControlCommand m = (ControlCommand) message;
			b.setControl(Control.newBuilder().setId(m.id).setStatus(m.status).setMessage(m.message));
		} else if (message instanceof CallRequest) {
			b.setCallRequest(mobi.tikl.wire.control.proto.CallRequest.newBuilder().setRoom(((CallRequest) message).room));
		} else if (message instanceof mobi.normerio.lib.wire.control.ChatMessageV2) {
			b.setChatMessageV2(mobi.tikl.wire.control.proto.ChatMessageV2.newBuilder().setBody(toProto((ChatMessageV1) message)));
		} else if (message instanceof ChatMessageV1) {
			b.setChatMessage(toProto((ChatMessageV1) message));
		} else {
			// Any other ControlMessage subtype fails here instead of being sent empty.
			throw new MessageConversionException("no envelope for " + message);
		}
		return new OutgoingMessage(b.build());
	}
}
