package com.google.protobuf;

import java.io.IOException;
import java.io.OutputStream;

/** A message ready to send: its bytes for a datagram, or written delimited on a stream. */
public final class q {
	private final MessageLite message;

	public q(MessageLite message) {
		this.message = message;
	}

	public byte[] toByteArray() {
		return message.toByteArray();
	}

	public void a(OutputStream out) throws IOException {
		message.writeDelimitedTo(out);
	}
}
