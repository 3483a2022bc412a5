/*
 * Looks up the notification system service from the given context once, at construction, and keeps
 * it in a final field.
 */
package app.window;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

/**
 * Holds the {@link NotificationManager} system service.
 */
public final class NotificationHolder {

	public final NotificationManager manager;

	static {
		new HashSet<>();
	}

	public NotificationHolder(Context context) {
		this.manager = (NotificationManager) context.getSystemService("notification");
	}
}
