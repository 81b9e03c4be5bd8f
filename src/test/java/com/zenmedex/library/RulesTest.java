package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.zenmedex.library.dto.KeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules that the app rests on: the better-fix rule and the texts' fallback order. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static Location fix(String provider, long seconds, float accuracy) {
		Location location = new Location(provider);
		location.setElapsedRealtimeNanos(seconds * 1000000000L);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void aFixIsBetterWhenNewerByOverThreeSecondsOrMoreAccurateWithinThem() {
		Location best = fix("gps", 100, 20);
		assertTrue(BestLocationListener.isBetterLocation(best, null));
		assertFalse(BestLocationListener.isBetterLocation(null, best));
		assertTrue(BestLocationListener.isBetterLocation(fix("network", 104, 900), best));
		assertFalse(BestLocationListener.isBetterLocation(fix("gps", 96, 1), best));
		assertTrue(BestLocationListener.isBetterLocation(fix("network", 98, 10), best));
		assertTrue(BestLocationListener.isBetterLocation(fix("gps", 102, 220), best));
		assertFalse(BestLocationListener.isBetterLocation(fix("gps", 102, 221), best));
		assertFalse(BestLocationListener.isBetterLocation(fix("network", 102, 30), best));
		assertFalse(BestLocationListener.isBetterLocation(fix("gps", 100, 20.9f), best));
	}

	@Test
	public void textsComeFromTheLoadedSetThenTheBuiltInStrings() {
		ZenmeDexApplication app = (ZenmeDexApplication) RuntimeEnvironment.getApplication();
		assertEquals("Speed trap", app.getText("speed_trap"));
		app.setTexts(Arrays.asList(new KeyValue("speed_trap", "Radar")));
		assertEquals("Radar", app.getText("speed_trap"));
		assertEquals("ago", app.getText("ago"));
		assertEquals("", app.getText("no_such_text"));
	}
}
