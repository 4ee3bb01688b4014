/*
 * Holds a chatroom leave acknowledgement read from the protocol: chat id, success code and message
 * id.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomLeaveAck {
	public final String chatId;
	public final int success;
	public final int msgId;

	public ChatroomLeaveAck(String chatId, int success, int msgId) {
		this.chatId = chatId;
		this.success = success;
		this.msgId = msgId;
	}
}
