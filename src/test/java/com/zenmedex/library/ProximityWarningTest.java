package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.WarningType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Proximity warnings. */
public class ProximityWarningTest extends AppTestCase {

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void aFixNearAMarkerWarnsOnceUntilTheMarkerIsNoLongerNear() {
		ActivityController<MainActivity> controller = start(MainActivity.class);
		createMarker(controller.get(), 40.4168, -3.7038, MarkerType.SPEED_TRAP);
		controller.pause();
		sendFix(40.4180, -3.7038, 0);
		assertEquals(1, notifications().size());
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("Speed trap", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("In less than 500 meters", notification.extras.getString(Notification.EXTRA_TEXT));

		sendFix(40.4190, -3.7038, 0);
		assertEquals(1, notifications().size());
		sendFix(40.5, -3.7038, 0);
		assertEquals(0, notifications().size());
	}

	@Test
	public void warningTypesNarrowTheQueryAndOffMakesNone() {
		app.setWarningType(WarningType.TRAFFIC);
		ActivityController<MainActivity> controller = start(MainActivity.class);
		createMarker(controller.get(), 40.4168, -3.7038, MarkerType.SPEED_TRAP);
		controller.pause();
		sendFix(40.4170, -3.7038, 0);
		assertEquals(0, notifications().size());

		// Resumed, the map hands its fixes to the listener.
		controller.resume();
		app.setWarningType(WarningType.OFF);
		BestLocationListener.setBestLocation(null);
		sendFix(40.4168, -3.7038, 0);
		assertEquals(0, notifications().size());
	}
}
