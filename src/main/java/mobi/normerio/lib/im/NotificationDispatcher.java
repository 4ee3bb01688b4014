package mobi.normerio.lib.im;

import com.talkray.arcvoice.client.ArcVoiceClient;
import mobi.normerio.lib.wire.control.NotificationMessage;

/** Hands the server's notifications (the call members' status) to the voice client. */
public enum NotificationDispatcher {
	INSTANCE;

	public void dispatch(NotificationMessage notification) {
		ArcVoiceClient.INSTANCE.onCallStatusUpdate(notification.status);
	}
}
