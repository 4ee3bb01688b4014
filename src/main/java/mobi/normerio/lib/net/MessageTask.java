package mobi.normerio.lib.net;

import java.io.IOException;

import mobi.normerio.lib.net.transport.StreamTransport;
import mobi.normerio.lib.wire.control.ControlMessage;

/** Sends a message on the manager's transport; a failed send shuts the transport so the loop reconnects. */
final class MessageTask implements Runnable {
	private final ConnectionManager manager;
	private final ControlMessage message;

	MessageTask(ConnectionManager manager, ControlMessage message) {
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void run() {
		StreamTransport transport = manager.transport;
		if (transport == null)
			return;
		try {
			transport.sendMessage(message);
		} catch (IOException ex) {
			transport.shutDown();
		}
	}
}
