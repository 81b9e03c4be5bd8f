/*
 * Robolectric tests of how MainActivity follows the device's position. They cover the
 * keep-screen-on flag, location listeners that are registered on pause and removed on resume, and
 * how fixes move the camera and pick the refresh interval from the speed band.
 */
package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.WindowManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Following the user. */
public class FollowingUserTest extends AppTestCase {

	@Test
	public void pauseRequestsUpdatesFromTheBestProviderAndResumeRemovesThem() {
		ActivityController<MainActivity> controller = start(MainActivity.class);
		MainActivity activity = controller.get();
		// The window keeps the screen on while the map screen is shown.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The listeners are checked after pause, since that is when they are requested.
		controller.pause();
		// No fix yet, so the network provider is asked too.
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity.locationListener));
		assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity.locationListener));
		// Resuming takes the listener off both providers again.
		controller.resume();
		assertFalse(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity.locationListener));
		assertFalse(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity.locationListener));
	}

	@Test
	public void fixesRecentreTheMapAndSetTheRefreshIntervalFromTheSpeed() {
		ActivityController<MainActivity> controller = start(MainActivity.class);
		MainActivity activity = controller.get();
		GoogleMap map = field(activity, "googleMap");
		// sendFix settles and then calls SystemClock.sleep for 5000 ms after each fix.
		sendFix(40.4000, -3.7000, 0);
		// The first fix sets zoom 16, even at speed 0.
		assertEquals(16f, map.getCameraPosition().zoom, 0);
		// 111 m north at 15 m/s: recentred, 7000 ms band.
		sendFix(40.4010, -3.7000, 15);
		assertEquals(40.4010, map.getCameraPosition().target.latitude, 0);
		assertEquals(7000, (int) field(activity, "refreshInterval"));
		// Exactly 30 m/s falls in the 5000 ms band, above it in the 3000 ms one.
		sendFix(40.4020, -3.7000, 30);
		assertEquals(5000, (int) field(activity, "refreshInterval"));
		sendFix(40.4030, -3.7000, 31);
		assertEquals(3000, (int) field(activity, "refreshInterval"));
		// 11 m is under min_update_distance: no recentring and no new interval.
		CameraPosition before = map.getCameraPosition();
		sendFix(40.4031, -3.7000, 1);
		// The camera position compares equal to the one taken before the fix, so nothing moved.
		assertEquals(before, map.getCameraPosition());
		assertEquals(3000, (int) field(activity, "refreshInterval"));

		// After pausing, the GPS request carries the last chosen interval, 3000 ms, so the speed
		// band reaches the location request.
		controller.pause();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		assertEquals(3000, locations.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
	}
}
