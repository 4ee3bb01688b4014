/*
 * Wraps exactly one chat message, either a ChatMessageV1 or a ChatMessageV2, since each
 * constructor sets only its own field. Every getter and setter uses the V1 message when it is
 * present and otherwise the V2 one, so ConnectionManager can pass both versions to
 * ChatMessageManager as one type. Setters change the wrapped message itself, not a copy.
 */
package mobi.normerio.lib.net;

import java.util.Objects;

import mobi.normerio.lib.phone.PhoneInfo;
import mobi.normerio.lib.wire.control.ChatMessageV1;
import mobi.normerio.lib.wire.control.ChatMessageV1.MediaType;
import mobi.normerio.lib.wire.control.ChatMessageV2;

/**
 * SuperMessage is a union type for v1 and v2 messages.
 */
public final class SuperChatMessage {

	/**
	 * Exactly one of these two is set per instance; the other stays null.
	 */
	private ChatMessageV1 chatMessage;
	private ChatMessageV2 chatMessageAlt;

	public SuperChatMessage(ChatMessageV1 v1Message) {
		this.chatMessage = v1Message;
	}

	public SuperChatMessage(ChatMessageV2 v2Message) {
		this.chatMessageAlt = v2Message;
	}


	/**
	 * Because each accessor falls to the V2 field whenever V1 is null, a wrapper built from a null
	 * message throws NullPointerException here and in every other field getter or setter; only the
	 * has, get-message, equals, hashCode and toString methods cope with it.
	 */
	public void setSender(String sender) {
		if(chatMessage!=null) {
			chatMessage.sender = sender;
		} else {
			chatMessageAlt.sender = sender;
		}
	}

	public void setRecipient(String recipient) {
		if(chatMessage!=null) {
			chatMessage.recipient=recipient;
		} else {
			chatMessageAlt.recipient=recipient;
		}
	}
	public void setTarget(String target) {
		if(chatMessage!=null) {
			chatMessage.target=target;
		} else {
			chatMessageAlt.target=target;
		}
	}
	public void setMediaType(MediaType mediaType) {
		if(chatMessage!=null) {
			chatMessage.mediaType = mediaType;
		} else {
			chatMessageAlt.mediaType = mediaType;
		}
	}
	public void setStatus(int status) {
		if(chatMessage!=null) {
			chatMessage.status = status;
		} else {
			chatMessageAlt.status = status;
		}
	}
	public void setCode(int code) {
		if(chatMessage!=null) {
			chatMessage.code = code;
		} else {
			chatMessageAlt.code = code;
		}
	}

	public void setSourcePhone(PhoneInfo sourcePhone) {
		if(chatMessage!=null) {
			chatMessage.sourcePhone = sourcePhone;
		} else {
			chatMessageAlt.sourcePhone = sourcePhone;
		}
	}

	/**
	 * Two wrappers are equal only when both hold V1 messages that are equal or both hold V2
	 * messages that are equal; a V1 wrapper never equals a V2 wrapper, even with matching content.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof SuperChatMessage) {
			SuperChatMessage cm2 = (SuperChatMessage) o;
			if((hasChatMessage() && cm2.hasChatMessage() && getChatMessage().equals(cm2.getChatMessage())) ||
				(hasSuperMessage() && cm2.hasSuperMessage() && getSuperMessage().equals(cm2.getSuperMessage()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hashes the same message that equals compares, so equal wrappers hash alike; with neither
	 * message set it returns 0.
	 */
	@Override
	public int hashCode() {
		return chatMessage!=null ? chatMessage.hashCode() : Objects.hashCode(chatMessageAlt);
	}

	public int getLength() {
		return chatMessage!=null ? chatMessage.length : chatMessageAlt.length;
	}

	public String getMessage() {
		return chatMessage!=null ? chatMessage.message : chatMessageAlt.message;
	}

	public int getMsgId() {
		return chatMessage!=null ? chatMessage.msgId : chatMessageAlt.msgId;
	}

	public String getUrl() {
		return chatMessage!=null ? chatMessage.url : chatMessageAlt.url;
	}

	public boolean hasSuperMessage() {
		return chatMessageAlt!=null;
	}

	public boolean hasChatMessage() {
		return chatMessage!=null;
	}

	public ChatMessageV1 getChatMessage() {
		return chatMessage;
	}

	public ChatMessageV2 getSuperMessage() {
		return chatMessageAlt;
	}

	public PhoneInfo getSourcePhone() {
		return chatMessage!=null ? chatMessage.sourcePhone : chatMessageAlt.sourcePhone;
	}

	public int getKind() {
		return chatMessage!=null ? chatMessage.kind : chatMessageAlt.kind;
	}

	public String getSender() {
		return chatMessage!=null ? chatMessage.sender : chatMessageAlt.sender;
	}

	public String getRoom() {
		return chatMessage!=null ? chatMessage.room : chatMessageAlt.room;
	}

	/**
	 * Both versions expose the V1 MediaType, and setMediaType writes that same type into either
	 * one.
	 */
	public MediaType getMediaTypeValue() {
		return chatMessage!=null ? chatMessage.mediaType : chatMessageAlt.mediaType;
	}

	public String getAttachmentUrl() {
		return chatMessage!=null ? chatMessage.attachmentUrl : chatMessageAlt.attachmentUrl;
	}

	public void setUrl(String url) {
		if(chatMessage!=null) {
			chatMessage.url = url;
		} else {
			chatMessageAlt.url = url;
		}
		
	}

	/**
	 * Delegates to whichever message is set, so the text matches that version's own toString.
	 */
	@Override
	public String toString() {
		if(hasChatMessage()) {
			return getChatMessage().toString();
		} else if(hasSuperMessage()) {
			return getSuperMessage().toString();
		} else {
			return "EmptySuperChatMessage";
		}
	}
}
