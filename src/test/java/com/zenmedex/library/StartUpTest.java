package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start-up. */
public class StartUpTest extends AppTestCase {

	@Test
	public void offeredLanguageStoresSessionAndTexts() {
		app.setLanguageCode("es");
		app.setCountryCode("ES");
		MainActivity activity = startMain();
		assertNotNull(app.getSessionId());
		assertEquals("Radar", app.getText("speed_trap"));
		assertEquals("Radar", app.getSharedPreferences("texts_es_ES", Context.MODE_PRIVATE).getString("speed_trap", null));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void languageNotOfferedOpensLanguageSelection() {
		app.setLanguageCode("fr");
		app.setCountryCode("FR");
		Intent next = shadowOf(startMain()).getNextStartedActivity();
		assertEquals(SelectLanguageActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void otherVersionShowsInvalidVersionAndFinishes() throws Exception {
		server.stop();
		server = startServer(app, app.getResources().getInteger(R.integer.ws_version) + 1);
		MainActivity activity = startMain();
		assertEquals(app.getString(R.string.invalid_version), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUnreachableServerShowsUnknownErrorAndFinishes() {
		server.stop();
		MainActivity activity = startMain();
		assertEquals(app.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
