package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenmedex.library.dto.MarkerType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Marker details and votes. */
public class MarkerDetailsTest extends AppTestCase {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Marker marker;

	/** Draws one traffic jam and taps it, as the user would; returns the popup's view. */
	private View tapMarker() {
		controller = start(MainActivity.class);
		activity = controller.get();
		createMarker(activity, 40.4168, -3.7038, MarkerType.TRAFFIC_EVENT);
		sendFix(40.4170, -3.7040, 0);
		marker = markersOf(activity).get(0);
		GoogleMap.OnMarkerClickListener tap = field(field(activity, "googleMap"), "onMarkerClickListener");
		assertTrue(tap.onMarkerClick(marker));
		settle();
		return activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.confirm)).getView();
	}

	private static String text(View popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	@Test
	public void votesUpdateTheCountsAndClosingTheMarkersAlpha() {
		View popup = tapMarker();
		assertEquals("Traffic event", text(popup, R.id.markerTypeTextView));
		assertEquals("Traffic jam", text(popup, R.id.markerSubtypeTextView));
		assertEquals("Created 0 minutes ago", text(popup, R.id.markerCreatedTextView));

		popup.findViewById(R.id.confirmButton).performClick();
		settle();
		assertEquals("Confirm\n(1)", text(popup, R.id.confirmButton));
		popup.findViewById(R.id.notSeenButton).performClick();
		settle();
		popup.findViewById(R.id.notSeenButton).performClick();
		settle();
		assertEquals("Not seen\n(2)", text(popup, R.id.notSeenButton));

		popup.findViewById(R.id.historyButton).performClick();
		assertEquals("History", text(popup, R.id.markerTypeTextView));
		assertEquals("Confirmed 0 minutes ago\nNot seen 0 minutes ago\nNot seen 0 minutes ago\nCreated 0 minutes ago",
				text(popup, R.id.infoTextView));
		popup.findViewById(R.id.historyButton).performClick();
		assertEquals("Traffic event", text(popup, R.id.markerTypeTextView));

		popup.findViewById(R.id.closeButton).performClick();
		settle();
		// Two "not seen" votes give 0.5 + 0.5 / 2.
		assertEquals(0.75f, (float) field(field(marker, "options"), "alpha"), 0);
	}

	@Test
	public void shareGoesToFacebookOrTheChooserAndAFailedVoteSaysSo() {
		View popup = tapMarker();
		popup.findViewById(R.id.facebookButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(String.format(Locale.US, activity.getString(R.string.share_url), 40.4168, -3.7038, "en_US"),
				share.getStringExtra(Intent.EXTRA_TEXT));

		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.name = "ShareActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
		popup.findViewById(R.id.facebookButton).performClick();
		assertEquals("com.facebook.katana", shadowOf(activity).getNextStartedActivity().getPackage());

		server.stop();
		popup.findViewById(R.id.confirmButton).performClick();
		settle();
		assertEquals("The marker could not be confirmed", ShadowToast.getTextOfLatestToast());
		assertEquals("Confirm\n(0)", text(popup, R.id.confirmButton));
	}

	@Test
	public void thePopupComesBackWithItsMarkerWhenTheScreenIsRecreated() {
		tapMarker().findViewById(R.id.confirmButton).performClick();
		settle();
		controller.recreate();
		settle();
		activity = controller.get();
		View popup = activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.confirm)).getView();
		assertEquals("Traffic jam", text(popup, R.id.markerSubtypeTextView));
		assertEquals("Confirm\n(1)", text(popup, R.id.confirmButton));
		popup.findViewById(R.id.notSeenButton).performClick();
		settle();
		assertEquals("Not seen\n(1)", text(popup, R.id.notSeenButton));
	}
}
