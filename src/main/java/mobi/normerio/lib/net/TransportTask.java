package mobi.normerio.lib.net;

import java.io.IOException;

import mobi.normerio.lib.net.transport.StreamTransport;

/** Sends on the manager's transport; a failed send shuts the transport so the loop reconnects. */
abstract class TransportTask implements Runnable {
	private final ConnectionManager manager;

	TransportTask(ConnectionManager manager) {
		this.manager = manager;
	}

	abstract void send(StreamTransport transport) throws IOException;

	@Override
	public void run() {
		StreamTransport transport = manager.transport;
		if (transport == null)
			return;
		try {
			send(transport);
		} catch (IOException ex) {
			transport.shutDown();
		}
	}
}
