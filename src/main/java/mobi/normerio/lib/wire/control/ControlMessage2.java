package mobi.normerio.lib.wire.control;

public final class ControlMessage2 extends ControlMessage {
	public final int id;
	public final int status;
	public final String message;

	public ControlMessage2(int id, int status, String message) {
		this.id = id;
		this.status = status;
		this.message = message;
	}
}
