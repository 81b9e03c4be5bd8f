/*
 * Holds the user's settings (session id, language and country codes, alarm sound, vibration,
 * proximity, warning type) and the app's localized texts. Each getter loads its field lazily from
 * the default shared preferences, falling back to a resource or device-locale default, and each
 * setter updates the field and commits synchronously. setTexts fills an in-memory map and a
 * per-locale preferences file; getText reads the map and falls back to string resources. onCreate
 * configures the global image loader once.
 */
package com.zenmedex.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenmedex.library.dto.KeyValue;
import com.zenmedex.library.dto.WarningType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenmeDexApplication extends Application {

	private SharedPreferences sharedPreferences;
	private String sessionId;
	private String languageCode;
	private String countryCode;
	private Map<String, String> texts = new HashMap<String, String>();
	private String alarmSound;
	private Boolean vibration;
	private Integer proximity;
	private WarningType warningType;

	@Override
	public void onCreate() {
		super.onCreate();

		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// Disk cache of 20971520 bytes, i.e. 20 × 1024 × 1024; RGB_565 keeps bitmaps at 2
			// bytes per pixel. The isInited check avoids configuring the shared singleton twice.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.diskCacheSize(20971520)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build()
				)
				.build();
			imageLoader.init(config);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here, before onCreate runs, so every getter can use it from then on.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getSessionId() {
		// A missing stored id leaves the field null, so preferences are read again on the next
		// call.
		if (sessionId == null) {
			sessionId = sharedPreferences.getString(getString(R.string.preferences_session_id), null);
		}
		return sessionId;
	}

	public void setSessionId(String id) {
		sessionId = id;

		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Null clears the whole default preferences file, not only this key, so every other stored
		// setting is lost too while their cached fields keep their values in memory; each setter
		// below behaves the same way.
		if (id == null) {
			editor.clear();
		} else {
			editor.putString(getString(R.string.preferences_session_id), id);
		}

		editor.commit();
	}

	public String getLanguageCode() {
		if (languageCode == null) {
			// Defaults to the device locale's language when nothing is saved.
			languageCode = sharedPreferences.getString(getString(R.string.preferences_language_code), getResources().getConfiguration().locale.getLanguage());
		}
		return languageCode;
	}

	public void setLanguageCode(String code) {
		languageCode = code;

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (code == null) {
			editor.clear();
		} else {
			editor.putString(getString(R.string.preferences_language_code), code);
		}

		editor.commit();
	}

	public String getCountryCode() {
		if (countryCode == null) {
			countryCode = sharedPreferences.getString(getString(R.string.preferences_country_code), getResources().getConfiguration().locale.getCountry());
		}
		return countryCode;
	}

	public void setCountryCode(String code) {
		countryCode = code;

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (code == null) {
			editor.clear();
		} else {
			editor.putString(getString(R.string.preferences_country_code), code);
		}

		editor.commit();
	}

	public void setTexts(List<KeyValue> newTexts) {
		// The file name is the prefix plus language and country, e.g. prefix + "en_US" for "en"
		// and "US", so each locale keeps its own texts.
		SharedPreferences sharedPrefs = getSharedPreferences(getResources().getString(R.string.preferences_texts_prefix) + getLanguageCode() + "_" + getCountryCode(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Clearing both file and map first drops keys absent from newTexts instead of keeping them
		// from an earlier call.
		editor.clear();

		texts.clear();
		for (KeyValue keyValue : newTexts) {
			editor.putString(keyValue.getKey(), keyValue.getValue());
			texts.put(keyValue.getKey(), keyValue.getValue());
		}
		editor.commit();
	}

	public String getText(String key) {
		// First try to fetch text from local cache
		String value = texts.get(key);

		if (null != value) {
			return value;
		}

		// Next, try built-in string resources
		try {
			// Reads the static R.string field named exactly like key to get its resource id, so
			// downloaded texts take priority over built-in ones; any lookup failure is only
			// logged.
			value = getString(R.string.class.getField(key).getInt(null));
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException
				| Resources.NotFoundException e) {
			Log.e("getText", "No text: " + key);
		}

		// Never returns null: a key found nowhere yields an empty string.
		if (value == null) {
			value = "";
		}

		return value;
	}

	public String getAlarmSound() {
		if (alarmSound == null) {
			alarmSound = sharedPreferences.getString(getString(R.string.preferences_alarm_sound), getString(R.string.default_alarm_sound));
		}
		return alarmSound;
	}

	public void setAlarmSound(String soundFilename) {
		alarmSound = soundFilename;

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (soundFilename == null) {
			editor.clear();
		} else {
			editor.putString(getString(R.string.preferences_alarm_sound), soundFilename);
		}

		editor.commit();
	}

	public Boolean getVibration() {
		if (vibration == null) {
			vibration = sharedPreferences.getBoolean(getString(R.string.preferences_vibration), getResources().getBoolean(R.bool.default_vibration));
		}
		return vibration;
	}

	public void setVibration(Boolean vibrate) {
		vibration = vibrate;

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (vibrate == null) {
			editor.clear();
		} else {
			editor.putBoolean(getString(R.string.preferences_vibration), vibrate);
		}

		editor.commit();
	}

	public Integer getProximity() {
		if (proximity == null) {
			proximity = sharedPreferences.getInt(getString(R.string.preferences_proximity), getResources().getInteger(R.integer.default_proximity));
		}
		return proximity;
	}

	public void setProximity(Integer proximityValue) {
		proximity = proximityValue;

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (proximityValue == null) {
			editor.clear();
		} else {
			editor.putInt(getString(R.string.preferences_proximity), proximityValue);
		}

		editor.commit();
	}

	public WarningType getWarningType() {
		if (warningType == null) {
			// The stored or default string is turned into a WarningType through fromValue.
			warningType = WarningType.fromValue(sharedPreferences.getString(getString(R.string.preferences_warning_type), getString(R.string.default_warning_type)));
		}
		return warningType;
	}

	public void setWarningType(WarningType type) {
		warningType = type;

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (type == null) {
			editor.clear();
		} else {
			editor.putString(getString(R.string.preferences_warning_type), type.getValue());
		}

		editor.commit();
	}
}
