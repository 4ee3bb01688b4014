/*
 * Queued task that writes one control envelope on the manager's current transport; TransportTask
 * skips a missing transport and shuts it down on failure.
 */
package mobi.normerio.lib.net;

import java.io.IOException;

import mobi.normerio.lib.net.transport.StreamTransport;
import mobi.tikl.wire.control.proto.ControlEnvelope;

final class EnvelopeTask extends TransportTask {
	private final ControlEnvelope envelope;

	EnvelopeTask(ConnectionManager manager, ControlEnvelope envelope) {
		super(manager);
		this.envelope = envelope;
	}

	@Override
	void send(StreamTransport transport) throws IOException {
		transport.sendEnvelope(envelope);
	}
}
