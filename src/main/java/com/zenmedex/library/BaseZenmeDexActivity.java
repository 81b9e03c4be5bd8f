/*
 * Sets up shared services in onCreate for subclasses and popup dialogs: the application object,
 * REST caller, web-service version and retry count from resources, device UUID and sound pool.
 * Subclasses and dialogs read these through the protected fields or getters. It also caches loaded
 * sounds by name, picks a location provider and fetches a new server session whose ID is stored in
 * the application. Fields stay null or zero until onCreate runs, and locationManager is not
 * assigned here, so a subclass must set it before getBestProvider is called.
 */
package com.zenmedex.library;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenmedex.library.dto.GetSessionRequest;
import com.zenmedex.library.dto.GetSessionResponse;
import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.rest.RestCaller;
import com.zenmedex.library.util.DeviceUuidFactory;
import com.zenmedex.library.util.GsonUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseZenmeDexActivity extends Activity {
	
	protected final String TAG = getClass().getSimpleName();
	
	protected RestCaller rest;
	protected ZenmeDexApplication app;
	protected String deviceUuid;
	protected int wsVersion;
	protected int wsRetries;
	protected SoundPool soundPool;
	protected LocationManager locationManager;
	protected LocationListener locationListener;
	
	/**
	 * Maps a sound name to the ID returned by SoundPool.load, so each name is loaded at most once
	 * per activity instance.
	 */
	private Map<String, Integer> soundMap = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		
		// Application constants
		soundPool = buildSoundPool();
		app = ((ZenmeDexApplication) getApplication());
		rest = new RestCaller(this, GsonUtil.getInstance());
		wsVersion = this.getResources().getInteger(R.integer.ws_version);
		// Bounds the attempt loop in CreateMarkerTask; a value of 0 makes that loop send no
		// request and report failure.
		wsRetries = this.getResources().getInteger(R.integer.ws_retries);
		deviceUuid = new DeviceUuidFactory(this).getDeviceUuid().toString();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivityResult");
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private SoundPool buildSoundPool() {
		// API 21 and later use the builder with audio attributes; older platforms fall back to the
		// deprecated constructor allowing 5 simultaneous streams on the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        AudioAttributes audioAttributes = new AudioAttributes.Builder()
	        		.setUsage(AudioAttributes.USAGE_GAME)
	        		.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	        		.build();
	        return new SoundPool.Builder()
	        		.setAudioAttributes(audioAttributes).build();
	    } 
	    else {
	        return new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	    }
	}
	
	protected int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    // Uses the logical density. Example: density 2 (320 dpi) and dp 10 give 20 px.
	    return Math.round(dp * displayMetrics.density);
	}
	
	protected int getSoundRawId(String soundId) {
		int soundRawId = R.raw.default1;
		try {
			// Resolves the raw resource by field name through reflection. For example, a name with
			// no matching R.raw field logs an error and falls back to R.raw.default1.
			Field f = R.raw.class.getField(soundId);
			soundRawId = f.getInt(null);
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException | Resources.NotFoundException e) {
			Log.e("getSound", "No sound: " + soundId);
		}
		return soundRawId;
	}
	
	protected int loadSoundId(String alarmId) {
		if (!soundMap.containsKey(alarmId)) {
			// A name that fell back to the default sound is still cached under its own name, so
			// the error is logged only on its first load.
			soundMap.put(alarmId, soundPool.load(this, getSoundRawId(alarmId), 1));
		}
		return soundMap.get(alarmId);
	}
	
	protected String getBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		// Passing true limits the choice to enabled providers, so the result can be null when none
		// is enabled.
		return locationManager.getBestProvider(criteria, true);
	}
	
	/**
	 * Get a new session and save it in the application preferences.
	 * @return New session ID.
	 */
	public String updateSession() {
		// Runs on the caller's thread; CreateMarkerTask calls it from doInBackground when the
		// server reports status 6, then retries with the new ID.
		String newSessionId = null;
		GetSessionRequest request = new GetSessionRequest();
		request.setVersion(wsVersion);
		request.setCountryCode(app.getCountryCode());
		request.setLanguageCode(app.getLanguageCode());
		request.setDeviceUuid(deviceUuid);
		GetSessionResponse response = rest.getSession(request);
		// A failed validation or an empty session ID returns null and leaves the stored session
		// unchanged.
		if (rest.validate(response) && !TextUtils.isEmpty(response.getSessionId())) {
			app.setSessionId(response.getSessionId());
			// Reads the ID back from the application rather than the response, so callers get
			// exactly what was stored.
			newSessionId = app.getSessionId();
		}
		return newSessionId;
	}
	
	protected String getMarkerType(MarkerType type) {
		String result = "";
		switch (type) {
		case SPEED_TRAP:
			result = app.getText("speed_trap");
			break;
		case TRAFFIC_EVENT:
			result = app.getText("traffic_event");
			break;
		// Any other marker type yields an empty label.
		default:
			break;
		}
		return result;
	}

	public RestCaller getRest() {
		return rest;
	}

	public ZenmeDexApplication getApp() {
		return app;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public int getWsVersion() {
		return wsVersion;
	}

	public int getWsRetries() {
		return wsRetries;
	}	

}
