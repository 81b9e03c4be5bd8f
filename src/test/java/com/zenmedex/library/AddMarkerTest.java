/*
 * Robolectric tests of adding a marker through MainActivity against the stub server. They cover
 * the two-press flow from the add button to the confirm dialog, the success and duplicate toasts,
 * failure when the server is down, a blocked device, dismissing the dialog with back, and the
 * dialog surviving recreation.
 */
package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Add a marker. */
public class AddMarkerTest extends AppTestCase {

	/** First press drops the crosshair, second opens the dialog, Done sends it. */
	private void addTrafficJam(MainActivity activity, String comment) {
		View add = activity.findViewById(R.id.addTrafficEventButton);
		add.performClick();
		// While the crosshair is placed, the other add button stays disabled until the flow ends.
		assertFalse(activity.findViewById(R.id.addSpeedTrapButton).isEnabled());
		add.performClick();
		settle();
		// The dialog fragment is found by a tag equal to the confirm string.
		View dialog = activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.confirm)).getView();
		((RadioButton) dialog.findViewById(R.id.roadWorkRadioButton)).setChecked(true);
		((EditText) dialog.findViewById(R.id.commentEditText)).setText(comment);
		dialog.findViewById(R.id.doneButton).performClick();
		settle();
	}

	@Test
	public void doneCreatesTheMarkerAtTheCrosshairAndTheSamePlaceAgainExists() {
		MainActivity activity = startMain();
		sendFix(40.4170, -3.7040, 0);
		addTrafficJam(activity, "Lane closed");
		assertEquals("Marker added", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.addSpeedTrapButton).isEnabled());
		// The crosshair is gone and the markers fetched again show the new one.
		List<Marker> markers = markersOf(activity);
		assertEquals(1, markers.size());
		// The map's marker keeps its options, whose title holds the comment entered in the dialog.
		assertEquals("Lane closed", field(field(markers.get(0), "options"), "title"));

		// Adding again at the same place gets the existing-marker answer: a different toast, and
		// still one marker.
		addTrafficJam(activity, "Again");
		assertEquals("This marker already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(1, markersOf(activity).size());
	}

	@Test
	public void aFailedCreationSaysSoAndTakesTheCrosshairAway() {
		MainActivity activity = startMain();
		// With the server stopped the create call fails, so the error toast shows and no marker is
		// left.
		server.stop();
		addTrafficJam(activity, "");
		assertEquals("The marker could not be created", ShadowToast.getTextOfLatestToast());
		assertEquals(0, markersOf(activity).size());
	}

	@Test
	public void aBlockedDeviceIsToldSo() {
		// Storing the blocked id under device_id in the device_id preferences file makes the app
		// send it as its device id.
		app.getSharedPreferences("device_id", 0).edit().putString("device_id", BLOCKED_DEVICE).commit();
		MainActivity activity = startMain();
		// The stub refuses markers from that id, and the app shows the blocked message.
		addTrafficJam(activity, "");
		assertEquals("Your device has been blocked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnTheDialogTakesTheCrosshairAwayOnce() {
		MainActivity activity = startMain();
		View add = activity.findViewById(R.id.addSpeedTrapButton);
		add.performClick();
		add.performClick();
		settle();
		((DialogFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.confirm))).getDialog().onBackPressed();
		settle();
		// Back was sent to the dialog, not the activity, so the activity must not be finishing.
		assertFalse(activity.isFinishing());
		// Dismissing clears the crosshair and re-enables both add buttons; a fresh press then
		// places a new crosshair.
		assertNull(field(activity, "crosshairMarker"));
		assertEquals(0, markersOf(activity).size());
		assertTrue(add.isEnabled());
		assertTrue(activity.findViewById(R.id.addTrafficEventButton).isEnabled());
		add.performClick();
		assertNotNull(field(activity, "crosshairMarker"));
	}

	@Test
	public void theDialogComesBackWithItsMarkerWhenTheScreenIsRecreated() {
		ActivityController<MainActivity> controller = start(MainActivity.class);
		View add = controller.get().findViewById(R.id.addSpeedTrapButton);
		add.performClick();
		add.performClick();
		settle();
		// Recreating the activity rebuilds the dialog fragment, which must still know its marker
		// type and send it on Done.
		controller.recreate();
		settle();
		MainActivity activity = controller.get();
		View dialog = activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.confirm)).getView();
		assertEquals("Speed trap", ((TextView) dialog.findViewById(R.id.markerTypeTextView)).getText().toString());
		dialog.findViewById(R.id.doneButton).performClick();
		settle();
		assertEquals("Marker added", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
