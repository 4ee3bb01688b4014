package mobi.normerio.lib.wire.control;

import java.util.Map;

/** The status of a call's members, by user. */
public final class NotificationMessage {
	public final Map<String, String> status;

	public NotificationMessage(Map<String, String> status) {
		this.status = status;
	}
}
