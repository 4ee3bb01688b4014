/*
 * A control command; ClientUtils.toEnvelope copies its id, status and message into a Control
 * entry.
 */
package mobi.normerio.lib.wire.control;

public final class ControlCommand extends ControlMessage {
	public final int id;
	public final int status;
	public final String message;

	public ControlCommand(int id, int status, String message) {
		this.id = id;
		this.status = status;
		this.message = message;
	}
}
