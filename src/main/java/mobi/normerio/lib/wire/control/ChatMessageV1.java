/*
 * Carries one chat message in public mutable fields. Strings start empty and mediaType starts at
 * TEXT, so ClientUtils.toProto gets non-null values; only sourcePhone may stay null.
 */
package mobi.normerio.lib.wire.control;

import mobi.normerio.lib.phone.PhoneInfo;

public class ChatMessageV1 extends ControlMessage {
	public enum MediaType {
		TEXT, AUDIO
	}

	public String sender = "";
	public String recipient = "";
	public String target = "";
	/**
	 * The ordinal goes on the wire, so reordering the constants changes what peers read.
	 */
	public MediaType mediaType = MediaType.TEXT;
	public int status;
	public int code;
	public PhoneInfo sourcePhone;
	public int length;
	public String message = "";
	public int msgId;
	public String url = "";
	public int kind;
	public String room = "";
	public String attachmentUrl = "";
	public long timeStamp;
}
