package com.zenmedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.zenmedex.library.dto.Language;
import com.zenmedex.library.dto.WarningType;

import org.junit.Test;

import java.util.List;

/** Settings. */
public class SettingsTest extends AppTestCase {

	@Test
	public void doneStoresEveryChoiceAndLoadsTheChosenLanguagesTexts() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.settingsButton).performClick();
		settle();
		View dialog = activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.settings)).getView();
		Spinner language = dialog.findViewById(R.id.languageSpinner);
		assertEquals(2, language.getCount());
		language.setSelection(1);
		Spinner alarm = dialog.findViewById(R.id.alarmSpinner);
		alarm.setSelection(2);
		settle();
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.default3));
		((Spinner) dialog.findViewById(R.id.vibrationSpinner)).setSelection(1);
		((Spinner) dialog.findViewById(R.id.proximityWarningSpinner)).setSelection(3);
		((Spinner) dialog.findViewById(R.id.warningSpinner)).setSelection(1);
		dialog.findViewById(R.id.doneButton).performClick();
		settle();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("es", preferences.getString(app.getString(R.string.preferences_language_code), null));
		assertEquals("ES", preferences.getString(app.getString(R.string.preferences_country_code), null));
		assertEquals("default3", preferences.getString(app.getString(R.string.preferences_alarm_sound), null));
		assertFalse(preferences.getBoolean(app.getString(R.string.preferences_vibration), true));
		assertEquals(1000, preferences.getInt(app.getString(R.string.preferences_proximity), 0));
		assertEquals("police", preferences.getString(app.getString(R.string.preferences_warning_type), null));
		assertEquals("Radar", app.getText("speed_trap"));
	}

	@Test
	public void doneWithNoLanguageToChooseKeepsTheLanguageAndStoresTheRest() {
		MainActivity activity = startMain();
		List<Language> languages = field(activity, "languages");
		languages.clear();
		server.stop();
		activity.findViewById(R.id.settingsButton).performClick();
		settle();
		View dialog = activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.settings)).getView();
		((Spinner) dialog.findViewById(R.id.warningSpinner)).setSelection(2);
		dialog.findViewById(R.id.doneButton).performClick();
		settle();
		assertEquals("en", app.getLanguageCode());
		assertEquals(WarningType.TRAFFIC, app.getWarningType());
	}
}
