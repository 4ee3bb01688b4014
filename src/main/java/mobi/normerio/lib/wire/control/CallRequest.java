package mobi.normerio.lib.wire.control;

/** Asks the server for the voice session of a room. */
public final class CallRequest extends ControlMessage {
	public final String room;

	public CallRequest(String room) {
		this.room = room;
	}
}
