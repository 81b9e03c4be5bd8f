/*
 * Checks that a started MainActivity has loaded its interstitial and scheduled a show. Running
 * that show marks the ad as shown and leaves a loaded ad, and pausing drops the timer.
 */
package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/** Interstitial ads in the free build. */
public class InterstitialTest extends AppTestCase {

	@Test
	public void aResumeSchedulesTheShowAndAClosedAdIsReloaded() {
		ActivityController<MainActivity> controller = start(MainActivity.class);
		MainActivity activity = controller.get();
		InterstitialAd interstitial = field(activity, "interstitial");
		assertTrue(interstitial.isLoaded());
		// The interval resource is in minutes, while the activity keeps it in milliseconds; for
		// example 3 minutes is kept as 180000.
		assertEquals(TimeUnit.MINUTES.toMillis(app.getResources().getInteger(R.integer.interstitial_interval)),
				(long) field(activity, "interstitialInterval"));
		assertFalse(field(activity, "isAdShownOnce"));

		// The Timer's queue is a heap that starts at index 1: run the one pending show now.
		Timer timer = field(activity, "interstitialTimer");
		TimerTask show = ((TimerTask[]) field(field(timer, "queue"), "queue"))[1];
		// Running the task directly avoids waiting for the Timer; settle then lets posted work
		// finish.
		show.run();
		settle();
		assertTrue(field(activity, "isAdShownOnce"));
		assertTrue(interstitial.isLoaded());

		controller.pause();
		// Pausing clears the timer field.
		assertNull(field(activity, "interstitialTimer"));
	}
}
