// Stands in for the phone's status bar: the app's notifications as lines, each time one changes.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.HashMap;
import java.util.Map;

final class StatusBar {
	private static final Map<Integer, String> shown = new HashMap<Integer, String>();

	private StatusBar() {
	}

	/** "notification ID title: text" for each notification that changed since the last call, or null. */
	static String changes(Context app) {
		StringBuilder lines = new StringBuilder();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
			Notification n = posted.getNotification();
			String text = shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText();
			if (!text.equals(shown.put(posted.getId(), text))) {
				lines.append(lines.length() == 0 ? "" : "\n").append("notification ").append(posted.getId()).append(' ').append(text);
			}
		}
		return lines.length() == 0 ? null : lines.toString();
	}
}
