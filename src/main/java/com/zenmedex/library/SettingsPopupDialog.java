/*
 * Builds a settings popup that shows localized labels, a website link and five spinners for
 * language, alarm, vibration, proximity and warning type, preselected where they match the values
 * the application object holds. onCreateView fills the language spinner from the list given at
 * construction, then starts a GetLanguagesTask whose result may replace that list and refill the
 * spinner. The other spinners are backed by KeyValue lists whose keys are the stored string forms
 * of the settings, so setSelection can match them and onClick can parse them back. Pressing done
 * writes every choice to the application object, starts a GetTextsTask and dismisses the dialog.
 */
package com.zenmedex.library;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmedex.library.adapters.KeyValueAdapter;
import com.zenmedex.library.adapters.LanguagesSpinnerAdapter;
import com.zenmedex.library.dto.KeyValue;
import com.zenmedex.library.dto.Language;
import com.zenmedex.library.dto.WarningType;
import com.zenmedex.library.tasks.BaseGetLanguagesTask;
import com.zenmedex.library.tasks.BaseGetTextsTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsPopupDialog extends BasePopupDialog implements View.OnClickListener {

	public interface FinishSettingsDialogListener {
		void onFinishSettingsDialog();
	}

	// UI
	private TextView settingsTextView;
	private TextView languageTextView;
	private TextView alarmTextView;
	private TextView vibrationTextView;
	private TextView proximityWarningTextView;
	private TextView warningTextView;
	private Spinner languageSpinner;
	private Spinner alarmSpinner;
	private Spinner vibrationSpinner;
	private Spinner proximityWarningSpinner;
	private Spinner warningSpinner;
	private Button doneButton;
	private TextView visitTextView;

	// Stuff
	private List<Language> languages;

	/**
	 * Used by the system when it recreates the dialog. The languages are fetched again.
	 */
	public SettingsPopupDialog() {
		this(null);
	}

	/**
	 * A null list becomes an empty one, so the language spinner simply starts empty until
	 * GetLanguagesTask delivers languages.
	 */
	public SettingsPopupDialog(List<Language> languages) {
		this.languages = languages;
		if (this.languages == null) {
			this.languages = new ArrayList<Language>();
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();

		// Inflated with no parent, hence the lint suppression; the background is then set in code
		// on the root view.
		View v = inflater.inflate(R.layout.settings_popup, null);

		v.setBackground(getResources().getDrawable(R.drawable.popup_settings_bg));

		settingsTextView = (TextView) v.findViewById(R.id.settingsTextView);
		languageTextView = (TextView) v.findViewById(R.id.languageTextView);
		alarmTextView = (TextView) v.findViewById(R.id.alarmTextView);
		vibrationTextView = (TextView) v.findViewById(R.id.vibrationTextView);
		proximityWarningTextView = (TextView) v.findViewById(R.id.proximityWarningTextView);
		warningTextView = (TextView) v.findViewById(R.id.warningTextView);
		languageSpinner = (Spinner) v.findViewById(R.id.languageSpinner);
		alarmSpinner = (Spinner) v.findViewById(R.id.alarmSpinner);
		vibrationSpinner = (Spinner) v.findViewById(R.id.vibrationSpinner);
		proximityWarningSpinner = (Spinner) v.findViewById(R.id.proximityWarningSpinner);
		warningSpinner = (Spinner) v.findViewById(R.id.warningSpinner);
		doneButton = (Button) v.findViewById(R.id.doneButton);
		visitTextView = (TextView) v.findViewById(R.id.visitTextView);

		String visitText = activity.app.getText("visit_our_website");
		// Inserting a line break before each anchor puts every link on its own line after the
		// preceding text; the cast lets spans be added below.
		final Spannable s = (Spannable) Html.fromHtml(visitText.replace("<a ", "<br /><a "));

		// Show links without underline
		URLSpan[] urls = s.getSpans(0, s.length(), URLSpan.class);
		// Each link gets a second URLSpan over the same range whose draw state turns underlining
		// off; LinkMovementMethod then makes the links clickable.
		for (final URLSpan span : urls) {
			URLSpan noUnderline = new URLSpan(span.getURL()) {
				@Override
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			};
			s.setSpan(noUnderline, s.getSpanStart(span), s.getSpanEnd(span), 0);
		}

		visitTextView.setText(s);
		visitTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// UI texts
		settingsTextView.setText(activity.app.getText("settings"));
		languageTextView.setText(activity.app.getText("language"));
		alarmTextView.setText(activity.app.getText("alarm"));
		vibrationTextView.setText(activity.app.getText("vibration"));
		proximityWarningTextView.setText(activity.app.getText("proximity_warning"));
		warningTextView.setText(activity.app.getText("warning"));
		doneButton.setText(activity.app.getText("done"));

		// Filled at once from the constructor's list so the spinner is usable before the task
		// returns.
		populateLanguageSpinner();

		new GetLanguagesTask(activity).execute();

		// Populate alarm spinner
		List<KeyValue> alarms = new ArrayList<KeyValue>();
		// Builds five entries with keys default1 to default5 and labels such as the "deflt" text
		// followed by " 3". The selection listener calls loadSoundId again to get the id it plays.
		for (int i = 1; i < 6; i++) {
			String alarmId = "default" + i;
			alarms.add(new KeyValue(alarmId, activity.app.getText("deflt") + " " + i));
			activity.loadSoundId(alarmId);
		}
		KeyValueAdapter alarmAdapter = new KeyValueAdapter(activity, activity.app, alarms);
		alarmSpinner.setAdapter(alarmAdapter);
		setSelection(alarmSpinner, alarms, activity.app.getAlarmSound());

		// Populate vibration spinner
		List<KeyValue> vibrations = Arrays.asList(
			new KeyValue(String.valueOf(true), activity.app.getText("on")),
			new KeyValue(String.valueOf(false), activity.app.getText("off"))
		);
		KeyValueAdapter vibrationAdapter = new KeyValueAdapter(activity, activity.app, vibrations);
		vibrationSpinner.setAdapter(vibrationAdapter);
		setSelection(vibrationSpinner, vibrations, String.valueOf(activity.app.getVibration()));

		// Populate proximity warning spinner
		List<KeyValue> proximities = new ArrayList<KeyValue>();
		// Each array entry is both key and label prefix, e.g. "100" is labelled "100 " plus the
		// meters text. To be preselected it must equal String.valueOf of the saved integer, and
		// onClick parses it with Integer.valueOf.
		for (String proximity : getResources().getStringArray(R.array.proximities)) {
			proximities.add(new KeyValue(proximity, proximity + " " + activity.app.getText("meters")));
		}
		KeyValueAdapter proximityWarningAdapter = new KeyValueAdapter(activity, activity.app, proximities);
		proximityWarningSpinner.setAdapter(proximityWarningAdapter);
		setSelection(proximityWarningSpinner, proximities, String.valueOf(activity.app.getProximity()));

		// Populate warning type spinner
		List<KeyValue> warnings = Arrays.asList(
			new KeyValue(WarningType.ALWAYS.getValue(), activity.app.getText(WarningType.ALWAYS.getValue())),
			new KeyValue(WarningType.POLICE.getValue(), activity.app.getText(WarningType.POLICE.getValue())),
			new KeyValue(WarningType.TRAFFIC.getValue(), activity.app.getText(WarningType.TRAFFIC.getValue())),
			new KeyValue(WarningType.OFF.getValue(), activity.app.getText(WarningType.OFF.getValue()))
		);
		KeyValueAdapter warningAdapter = new KeyValueAdapter(activity, activity.app, warnings);
		warningSpinner.setAdapter(warningAdapter);
		setSelection(warningSpinner, warnings, activity.app.getWarningType().getValue());

		// Register listeners
		doneButton.setOnClickListener(this);
		alarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Play selected alarm
				String alarmId = ((KeyValue) alarmSpinner.getItemAtPosition(position)).getKey();
				// Plays at full left and right volume, priority 0, no loop, normal rate.
				activity.soundPool.play(activity.loadSoundId(alarmId), 1, 1, 0, 0, 1f);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return v;
	}

	/**
	 * Rebuilds the adapter from the languages field and selects the first entry whose language and
	 * country codes both equal the saved ones; with no match, position 0 is selected.
	 */
	private void populateLanguageSpinner() {
		// Populate language spinner
		LanguagesSpinnerAdapter languagesSpinnerAdapter = new LanguagesSpinnerAdapter(activity, activity.getApp(), languages);
		languageSpinner.setAdapter(languagesSpinnerAdapter);

		int count = 0;
		int selection = 0;

		for (Language language : languagesSpinnerAdapter.getItems()) {
			if (language.getCode().equals(activity.getApp().getLanguageCode()) && language.getCountryCode().equals(activity.getApp().getCountryCode())) {
				selection = count;
				break;
			}
			count++;
		}

		languageSpinner.setSelection(selection, false /* do not animate */);
	}

	/**
	 * Selects the first entry whose key equals referenceKey; with no match, the spinner's
	 * selection is left as it is.
	 */
	private static void setSelection(Spinner spinner, List<KeyValue> list, String referenceKey) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getKey().equals(referenceKey)) {
				spinner.setSelection(i, false /* do not animate */);
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.doneButton) {
			Language selectedLanguage = (Language) languageSpinner.getSelectedItem();
			// With no language to choose from, the saved one is kept.
			if (selectedLanguage != null) {
				activity.app.setLanguageCode(selectedLanguage.getCode());
				activity.app.setCountryCode(selectedLanguage.getCountryCode());
			}

			new GetTextsTask(activity, false).execute();

			// Each spinner key is parsed back into its setting's type; dismiss follows without
			// waiting for GetTextsTask.
			activity.app.setAlarmSound(((KeyValue) alarmSpinner.getSelectedItem()).getKey());
			activity.app.setVibration(Boolean.valueOf(((KeyValue) vibrationSpinner.getSelectedItem()).getKey()));
			activity.app.setProximity(Integer.valueOf(((KeyValue) proximityWarningSpinner.getSelectedItem()).getKey()));
			activity.app.setWarningType(WarningType.fromValue(((KeyValue) warningSpinner.getSelectedItem()).getKey()));
			dismiss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Allow parent to respond to it
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Allow parent to respond to it
		super.onDismiss(dialog);
	}

	/**
	 * Only failure is reported, as a short toast; finish is passed straight to the base task.
	 */
	public class GetTextsTask extends BaseGetTextsTask {

		public GetTextsTask(BaseZenmeDexActivity activity, boolean finish) {
			super(activity, finish);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (!success) {
				Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class GetLanguagesTask extends BaseGetLanguagesTask {

		public GetLanguagesTask(BaseZenmeDexActivity activity) {
			super(activity);
		}

		@Override
		protected void onPostExecute(List<Language> result) {

			if (result == null) {
				result = new ArrayList<Language>();
			}

			// Keep existing languages when the new list is empty
			if (result.size() != 0 || languages == null || languages.size() <= 0) {
				if (!result.equals(languages)) {
					languages = result;
					populateLanguageSpinner();
				}
			}
		}
	}
}
