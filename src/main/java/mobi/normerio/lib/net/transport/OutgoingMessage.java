package mobi.normerio.lib.net.transport;

import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.OutputStream;

/** A message ready to send: its bytes for a datagram, or written delimited on a stream. */
public final class OutgoingMessage {
	private final MessageLite message;

	public OutgoingMessage(MessageLite message) {
		this.message = message;
	}

	public byte[] toByteArray() {
		return message.toByteArray();
	}

	public void writeDelimitedTo(OutputStream out) throws IOException {
		message.writeDelimitedTo(out);
	}
}
