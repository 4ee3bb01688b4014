/*
 * Holds a chatroom invite acknowledgement read from the protocol: chat id, success code and
 * message id.
 */
package mobi.normerio.lib.wire.control;

public final class ChatroomInviteAck {
	public final String chatId;
	public final int success;
	public final int msgId;

	public ChatroomInviteAck(String chatId, int success, int msgId) {
		this.chatId = chatId;
		this.success = success;
		this.msgId = msgId;
	}
}
