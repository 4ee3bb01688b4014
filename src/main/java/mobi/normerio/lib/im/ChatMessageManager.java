/*
 * Process-wide store for chat traffic. Received messages are kept in arrival order. Acknowledged
 * ids go into two sets: one for the server's acknowledgement and one for the recipient's. A
 * repeated ack leaves its set unchanged. All three collections are concurrent, so handlers on
 * different threads can add while others read.
 */
package mobi.normerio.lib.im;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.normerio.lib.net.SuperChatMessage;
import mobi.tikl.wire.control.proto.ChatMessageAck;
import mobi.tikl.wire.control.proto.ChatMessageServerAck;

/** The chat messages received, and the ids of those sent that the server and the recipient acknowledged. */
public enum ChatMessageManager {
	INSTANCE;

	private final List<SuperChatMessage> messages = new CopyOnWriteArrayList<SuperChatMessage>();
	private final Set<Integer> serverAcked = ConcurrentHashMap.newKeySet();
	private final Set<Integer> delivered = ConcurrentHashMap.newKeySet();

	public void onMessage(SuperChatMessage message) {
		messages.add(message);
	}

	public void onMessageAck(ChatMessageAck ack) {
		delivered.add(ack.getMsgId());
	}

	public void onServerAck(ChatMessageServerAck ack) {
		serverAcked.add(ack.getMsgId());
	}

	/**
	 * Answers the live list, not a copy; iterating it reads a snapshot.
	 */
	public List<SuperChatMessage> getMessages() {
		return messages;
	}
}
