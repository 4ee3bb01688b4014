/*
 * Queued task that writes one ControlMessage on the manager's current transport; a missing
 * transport skips it, and a failed write shuts the transport.
 */
package mobi.normerio.lib.net;

import java.io.IOException;

import mobi.normerio.lib.net.transport.StreamTransport;
import mobi.normerio.lib.wire.control.ControlMessage;

final class MessageTask extends TransportTask {
	private final ControlMessage message;

	MessageTask(ConnectionManager manager, ControlMessage message) {
		super(manager);
		this.message = message;
	}

	@Override
	void send(StreamTransport transport) throws IOException {
		transport.sendMessage(message);
	}
}
