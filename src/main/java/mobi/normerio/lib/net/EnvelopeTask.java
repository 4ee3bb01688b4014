package mobi.normerio.lib.net;

import java.io.IOException;

import mobi.normerio.lib.net.transport.StreamTransport;
import mobi.tikl.wire.control.proto.ControlEnvelope;

/** Sends an envelope on the manager's transport; a failed send shuts the transport so the loop reconnects. */
final class EnvelopeTask implements Runnable {
	private final ConnectionManager manager;
	private final ControlEnvelope envelope;

	EnvelopeTask(ConnectionManager manager, ControlEnvelope envelope) {
		this.manager = manager;
		this.envelope = envelope;
	}

	@Override
	public void run() {
		StreamTransport transport = manager.transport;
		if (transport == null)
			return;
		try {
			transport.sendEnvelope(envelope);
		} catch (IOException ex) {
			transport.shutDown();
		}
	}
}
