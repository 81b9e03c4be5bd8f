package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Choose a language. */
public class SelectLanguageTest extends AppTestCase {

	@Test
	public void aTapStoresTheLanguageLoadsItsTextsAndCloses() {
		startMain();
		SelectLanguageActivity activity = start(SelectLanguageActivity.class).get();
		assertEquals("Choose your language", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
		GridView grid = activity.findViewById(R.id.languagesGridView);
		assertEquals(2, grid.getCount());
		assertEquals("Español", grid.getItemAtPosition(1).toString());
		grid.performItemClick(null, 1, 1);
		settle();
		assertEquals("es", app.getLanguageCode());
		assertEquals("ES", app.getCountryCode());
		assertEquals("Radar", app.getText("speed_trap"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingWithoutAChoiceFallsBackToTheDefaultCodes() {
		app.setLanguageCode("fr");
		app.setCountryCode("FR");
		startMain();
		ActivityController<SelectLanguageActivity> controller = start(SelectLanguageActivity.class);
		controller.pause().stop().destroy();
		settle();
		assertEquals("en", app.getLanguageCode());
		assertEquals("US", app.getCountryCode());
		assertEquals("Speed trap", app.getSharedPreferences("texts_en_US", 0).getString("speed_trap", null));
	}

	@Test
	public void aSessionTheServerNoLongerKnowsIsRenewedAndTheCallRetried() {
		startMain();
		app.setSessionId("expired");
		GridView grid = start(SelectLanguageActivity.class).get().findViewById(R.id.languagesGridView);
		assertEquals(2, grid.getCount());
		assertNotEquals("expired", app.getSessionId());
	}
}
