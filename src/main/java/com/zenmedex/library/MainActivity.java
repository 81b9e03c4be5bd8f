/*
 * Shows a Google map that follows the device location, loads report markers for the visible area
 * from a web service, and lets the user place new reports with a draggable crosshair. onCreate
 * starts a PrepareTask that checks the session and language and loads the UI texts. onMapReady
 * wires the map listeners, and each camera move at sufficient zoom starts a GetMarkersTask whose
 * result is merged into markerMap on the UI thread. While the activity is visible, location fixes
 * arrive through the map and are forwarded to locationListener. While it is paused, the
 * LocationManager feeds that listener directly, unless warnings are OFF, at an interval chosen
 * from the last measured speed. Non-pro builds also schedule an interstitial ad after a fixed time
 * in the foreground.
 */
package com.zenmedex.library;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zenmedex.library.dto.GetLanguagesRequest;
import com.zenmedex.library.dto.GetLanguagesResponse;
import com.zenmedex.library.dto.GetMarkersByRectangleRequest;
import com.zenmedex.library.dto.GetMarkersResponse;
import com.zenmedex.library.dto.GetTextsRequest;
import com.zenmedex.library.dto.GetTextsResponse;
import com.zenmedex.library.dto.Language;
import com.zenmedex.library.dto.MarkerMapValue;
import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;
import com.zenmedex.library.dto.P;
import com.zenmedex.library.dto.Session;
import com.zenmedex.library.dto.WarningType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Listens for its own button clicks and the map-ready callback, and receives results from the
 * three popup dialogs through the onFinish methods below.
 */
public class MainActivity extends BaseZenmeDexActivity implements
		View.OnClickListener,
		OnMapReadyCallback,
		MapPopupDialog.FinishMapPopupDialogListener,
		AddMarkerPopupDialog.FinishAddMarkerPopupDialogListener,
		SettingsPopupDialog.FinishSettingsDialogListener
{

	/**
	 * Last non-null fix seen by the map listener; it is replaced on every fix, so movement is
	 * measured between consecutive fixes rather than since the last update.
	 */
	private Location 					previousLocation; 
	/**
	 * False until the first fix centers the map with the saved zoom; later fixes only pan the
	 * camera.
	 */
	private boolean 					isCameraChangedOnce;
	private Boolean 					isAdShownOnce;
	private ImageButton 				addTrafficEventButton;
	private ImageButton 				addSpeedTrapButton;
	private GoogleMap 					googleMap;
	/**
	 * Markers currently on the map, keyed by coordinate; a marker click or a server result finds
	 * its entry only if a P built from the same position equals the stored key.
	 */
	private Map<P, MarkerMapValue> 		markerMap;
	/**
	 * Location update interval in ms, used while paused; it is 0 until the first movement update
	 * sets it from getRefreshInterval.
	 */
	private int 						refreshInterval;
	/**
	 * Non-null while the user is placing a new report; its presence switches the add buttons from
	 * placing to confirming.
	 */
	private Marker 						crosshairMarker;
	/**
	 * Kept in a field so that a successful add can trigger a marker reload by calling it directly.
	 */
	private GoogleMap.OnCameraChangeListener onCameraChangeListener;
	private InterstitialAd 				interstitial;
	private boolean 					displayAd;
	/**
	 * One-shot timer for the next ad; it is replaced on each resume and cancelled on pause and
	 * destroy.
	 */
	private Timer 						interstitialTimer;
	private long 						interstitialInterval;
	/**
	 * Languages loaded by PrepareTask; null until that call succeeds, and passed as is to the
	 * settings dialog.
	 */
	private List<Language>				languages;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The resource gives minutes; for example, 5 becomes 300000 ms.
		interstitialInterval = TimeUnit.MINUTES.toMillis(getResources().getInteger(R.integer.interstitial_interval));

		createInterstitial();

		isCameraChangedOnce = false;
		isAdShownOnce = false;
		markerMap = new HashMap<P, MarkerMapValue>();
		crosshairMarker = null;

		addTrafficEventButton = (ImageButton) findViewById(R.id.addTrafficEventButton);
		addSpeedTrapButton = (ImageButton) findViewById(R.id.addSpeedTrapButton);

		// Both arguments are null, so the camera does not move; this only fetches the map and
		// requests the onMapReady callback.
		initMap(null, null);

		// Runs the session, language and text lookup off the UI thread; on failure its
		// onPostExecute closes this activity or opens language selection.
		PrepareTask pt = new PrepareTask(this);
		pt.execute();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new BestLocationListener(this);
		
		displayAd = false;
	}

	/**
	 * Creates and preloads the ad only in non-pro builds, so interstitial stays null otherwise,
	 * and the other ad methods check for that.
	 */
	private void createInterstitial()
	{
		if (!getResources().getBoolean(R.bool.is_pro))
		{
			interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(getString(R.string.ad_unit_id));

		    interstitial.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					super.onAdClosed();
					Log.d(TAG, "onAdClosed");
					// Preloads the next ad as soon as one closes, so the next scheduled display
					// can find it loaded.
					loadAd();
					displayAd = false;
				}
			});
		    
			loadAd();
		}
	}
	

	private void loadAd()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);		
	}

	/**
	 * Shows the ad only if one has finished loading; otherwise this chance is skipped until the
	 * next resume schedules another.
	 */
	private void displayInterstitial()
	{
		Log.d(TAG, "Interstitial display (" + getMethodName(3) + "): " + (interstitial == null ? "null" : interstitial.isLoaded()) + ", " + isAdShownOnce);
		if (!getResources().getBoolean(R.bool.is_pro) && interstitial != null && 
				interstitial.isLoaded())
		{
			isAdShownOnce = true;
			interstitial.show();
		}
	}
	
	/**
	 * Returns the method name at index depth + 2 of the current stack trace; it is used only to
	 * label the ad log line.
	 */
	private static String getMethodName(int depth)
	{
	  StackTraceElement[] ste = Thread.currentThread().getStackTrace();
	  return ste[depth + 2].getMethodName();
	 }
	
	/**
	 * Starts a fresh one-shot countdown of interstitialInterval and cancels any earlier one, so
	 * the ad appears only after that much uninterrupted time in the foreground.
	 */
	private void scheduleInterstitial()
	{
		if (!getResources().getBoolean(R.bool.is_pro) && interstitial != null)
		{
			if (interstitialTimer != null)
			{
				interstitialTimer.cancel();
				interstitialTimer.purge();
			}
			interstitialTimer = new Timer();
			interstitialTimer.schedule(new TimerTask()
			{
				public void run()
				{
					// Timer tasks run on the timer's own thread, so the display is posted to the
					// UI thread.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							displayInterstitial();
						}
					});
				}
			}, interstitialInterval);
			Log.d(TAG, "Interstitial scheduled at " + interstitialInterval);
		}
	}

	/**
	 * Registers the shared locationListener with the LocationManager for use while paused; nothing
	 * is requested when the warning type is OFF.
	 */
	private void requestUpdates(int refreshInterval)
	{
		if (!WarningType.OFF.equals(app.getWarningType()))
		{
			String provider = getBestProvider();
			Log.d(TAG, "Request update from provider: " + provider + " at interval: " + TimeUnit.MILLISECONDS.toSeconds(refreshInterval));
			int minUpdateDistance = getResources().getInteger(R.integer.min_update_distance);
			locationManager.requestLocationUpdates(provider, refreshInterval, minUpdateDistance, locationListener);

			// If no best fix is known yet and the chosen provider is not the network one, the
			// network provider is registered as well, on the same listener.
			Location location = BestLocationListener.getBestLocation();
			if (location == null && !LocationManager.NETWORK_PROVIDER.equals(provider))
			{
				Log.d(TAG, "Using network provider");
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, refreshInterval, minUpdateDistance, locationListener);
			}
		}
	}

	/**
	 * Animates the camera only if a target or zoom is given and the map is already available;
	 * getMap may return null here, and onMapReady later replaces the field with the map from the
	 * async callback.
	 */
	private void initMap(LatLng latLng, Float zoomTo)
	{
		MapFragment mapFragment = 
				(MapFragment) getFragmentManager().findFragmentById(R.id.map);
		googleMap = mapFragment.getMap();
		mapFragment.getMapAsync(this);


		CameraPosition.Builder builder = new CameraPosition.Builder();
		if (latLng != null || zoomTo != null)
		{
			if (latLng != null)
			{
				builder.target(latLng);
			}
			if (zoomTo != null)
			{
				builder.zoom(zoomTo);
			}
			if (googleMap != null)
			{
				googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
			}
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.settingsButton)
		{
			FragmentManager fm = getFragmentManager();
			// Passes the languages loaded by PrepareTask, which are still null if that task has
			// not yet succeeded.
			SettingsPopupDialog cpd = new SettingsPopupDialog(this.languages);
			cpd.show(fm, getString(R.string.settings));
		}
		else if (v.getId() == R.id.addTrafficEventButton || v.getId() == R.id.addSpeedTrapButton)
		{
			// Both add buttons share one two-step flow: the first click places a crosshair, and
			// the second opens the confirmation dialog for its position.
			MarkerType type;
			
			if (v.getId() == R.id.addTrafficEventButton)
			{
				type = MarkerType.TRAFFIC_EVENT;
				// This is evaluated before the crosshair exists, so the first click disables the
				// other add button and the confirming click enables it again.
				addSpeedTrapButton.setEnabled(crosshairMarker != null);
			} 
			else
			{
				type = MarkerType.SPEED_TRAP;
				addTrafficEventButton.setEnabled(crosshairMarker != null);
			}
			
			if (crosshairMarker == null)
			{
				LatLng latLng;
				// Places the crosshair at the device location, or at the camera center when the
				// map has no fix.
				Location location = googleMap.getMyLocation();
				if (location == null)
				{
					latLng = googleMap.getCameraPosition().target;
				}
				else
				{
					latLng = new LatLng(location.getLatitude(), location.getLongitude());
				}
				crosshairMarker = googleMap.addMarker(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 0.5f)
				.draggable(true)
				.icon(BitmapDescriptorFactory.fromResource(type.getCrosshairIcon()))
				.title(app.getText("long_press_to_drag")));
				((ImageButton)v).setImageResource(type.getAddConfirmIcon());
			}
			else
			{
				FragmentManager fm = getFragmentManager();
				// The dialog reports back through onFinishAddMarkerPopupDialog, which removes the
				// crosshair.
				AddMarkerPopupDialog cpd = new AddMarkerPopupDialog(new P(crosshairMarker.getPosition()), type);
				cpd.show(fm, getString(R.string.confirm));
				((ImageButton)v).setImageResource(type.getAddIcon());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onMapReady(GoogleMap map) 
	{
		map.setMyLocationEnabled(true);
		this.googleMap = map;

		googleMap.setOnMarkerClickListener(
				new GoogleMap.OnMarkerClickListener() 
				{
					@Override
					public boolean onMarkerClick(Marker marker)
					{
						boolean result = false;
						// Only markers found in markerMap open the details dialog; returning false
						// for others, such as the crosshair, lets the map handle the click as
						// usual.
						P key = new P(marker.getPosition());
						if (markerMap.containsKey(key))
						{
							FragmentManager fm = getFragmentManager();
							MapPopupDialog cpd = new MapPopupDialog(markerMap.get(key).getMyMarker());
							cpd.show(fm, getString(R.string.confirm));
							result = true;
						}
						return result;
					}
				});

		onCameraChangeListener = 
				new GoogleMap.OnCameraChangeListener() 
				{
					@Override
					public void onCameraChange(CameraPosition cameraPosition)
					{
						// Each qualifying move starts a new GetMarkersTask for the visible
						// rectangle, northeast first as that task expects; below min_marker_zoom
						// nothing is fetched and existing markers stay.
						VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
						if (cameraPosition.zoom >= getResources().getInteger(R.integer.min_marker_zoom))
						{
							GetMarkersTask gmt = new GetMarkersTask(MainActivity.this);
							gmt.execute(vr.latLngBounds.northeast, vr.latLngBounds.southwest);
						} else 
						{
							Log.d(TAG, "zoom: " + cameraPosition.zoom);
						}
					}
				};
		googleMap.setOnCameraChangeListener(onCameraChangeListener);
		googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
		{
			@Override
			public void onMyLocationChange(Location location)
			{
				if (location == null)
				{
					return;
				}
				if (isCameraChangedOnce)
				{
					boolean doUpdate = false;
					// The first fix after the initial centering always triggers an update.
					if (previousLocation == null)
					{
						doUpdate = true;
					}
					else
					{
						float[] distance = new float[1];
						Location.distanceBetween(previousLocation.getLatitude(), previousLocation.getLongitude(), location.getLatitude(), 
								location.getLongitude(), distance);
						if (distance[0] > 0)
						{
							Log.v(TAG, "Movement distance: " + distance[0]);
						}
						// distanceBetween gives meters, so a move must exceed min_update_distance
						// meters; smaller moves still replace previousLocation below.
						if (distance[0] > getResources().getInteger(R.integer.min_update_distance))
						{
							doUpdate = true;
						}
					}
					if (doUpdate)
					{
						centerMapOnLocation(location, null);
						// Prefers the speed reported by the fix; otherwise it divides the meters
						// moved since the previous fix by the elapsed seconds, so 50 m over 5000
						// ms gives 10 m/s.
						float speed = 0;
						if (location.hasSpeed())
						{
							speed = location.getSpeed();
							Log.v(TAG, "Using location speed m/s: " + speed);
						}
						else
						{
							if (MainActivity.this.previousLocation != null)
							{
								// If both fixes share a timestamp, the float division yields
								// Infinity, or NaN when the distance is also zero;
								// getRefreshInterval maps these to 3000 and 20000.
								speed = location.distanceTo(previousLocation) / 
										(TimeUnit.NANOSECONDS.toMillis(location.getElapsedRealtimeNanos() - MainActivity.this.previousLocation.getElapsedRealtimeNanos()) / 1000f);
								Log.v(TAG, "Using custom speed m/s: " + speed);
							}
						}
						int newRefreshInterval = getRefreshInterval(speed);
						Log.d(TAG, "oldInt: " + MainActivity.this.refreshInterval + "; newInt: " + newRefreshInterval + "; speed: " + speed);
						if (newRefreshInterval != MainActivity.this.refreshInterval)
						{
							MainActivity.this.refreshInterval = newRefreshInterval;
						}
						// Forwards the fix to the same listener that the LocationManager feeds
						// while the activity is paused.
						MainActivity.this.locationListener.onLocationChanged(location);
					}
				}
				else
				{
					SharedPreferences sharedPreferences = 
							PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					// Falls back to default_zoom when the saved preference is not a valid integer.
					int zoom = Integer.parseInt(getString(R.string.default_zoom));
					try
					{
						zoom = Integer.parseInt(sharedPreferences.getString(getString(R.string.preferences_zoom), getString(R.string.default_zoom)));
					}
					catch (Exception e){}
					centerMapOnLocation(location, (float)zoom);
					MainActivity.this.locationListener.onLocationChanged(location);
					isCameraChangedOnce = true;
				}
				previousLocation = location;
			}
		});

		googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
		{

			@Override
			public void onMarkerDragStart(Marker marker)
			{
			}

			@Override
			public void onMarkerDragEnd(Marker marker)
			{
				// Drags of any marker other than the crosshair are ignored.
				if (crosshairMarker != null && marker.getId().equals(crosshairMarker.getId()))
				{
					crosshairMarker.setPosition(marker.getPosition());
				}
			}

			@Override
			public void onMarkerDrag(Marker marker)
			{
			}
		});
	}

	// speed in m/s, interval in milliseconds
	private int getRefreshInterval(float speed)
	{
		// The thresholds are strict, so exactly 30 m/s falls to the next band: both 30.0 and 25
		// give 5000 ms, while any speed up to 5.5 gets the 20000 ms maximum.
		return 	  speed > 30.0 ? 3000 : 
			speed > 20.0 ? 5000 : 
				speed > 13.8 ? 7000 : 
					speed > 8.3 ? 10000 : 
						speed > 5.5 ? 15000 : 
							20000;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// While the activity is visible, fixes come through the map listener, which forwards them
		// to locationListener; dropping the LocationManager registration made in onPause leaves
		// the map as the only source.
		locationManager.removeUpdates(locationListener);
		scheduleInterstitial();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		displayAd = true;
		locationManager.removeUpdates(locationListener);
		// Registers again with the interval chosen from the last measured speed.
		requestUpdates(this.refreshInterval);

		// Stopping the countdown here means that each resume restarts the full interval.
		if (interstitialTimer != null)
		{
			interstitialTimer.cancel();
			interstitialTimer.purge();
			interstitialTimer = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		locationManager.removeUpdates(locationListener);

		if (interstitialTimer != null)
		{
			interstitialTimer.cancel();
			interstitialTimer.purge();
			interstitialTimer = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
	    super.onNewIntent(intent);
	    Log.d(TAG, "onNewIntent");
	}

	/**
	 * A null zoom pans at the current zoom; a zoom value also sets the zoom, as on the first fix.
	 */
	private void centerMapOnLocation(Location location, Float zoom)
	{
		if (location != null)
		{
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			if (zoom == null)
			{
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(position));
			}
			else
			{
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
			}
		}
	}

	/**
	 * Fades markers by their notSeen count: 0 gives 0.5, 1 gives 1.0, 2 gives 0.75 and 4 gives
	 * 0.625, moving toward 0.5 as the count grows.
	 */
	private float getMarkerAlpha(MyMarker m)
	{
		float alpha = 0.5f;
		if (m.getNotSeen() > 0)
		{
			alpha = alpha + (0.5f / m.getNotSeen());
		}
		return alpha;
	}

	@Override
	public void onFinishMapPopupDialog(MyMarker m)
	{
		// Updates only a marker that is still in markerMap; one that a reload removed in the
		// meantime is ignored.
		if (m != null && markerMap.containsKey(m.getCoord()))
		{
			P coord = m.getCoord();
			markerMap.get(coord).setMyMarker(m);
			markerMap.get(coord).getMarker().setAlpha(getMarkerAlpha(m));
		}
	}

	@Override
	public void onFinishAddMarkerPopupDialog(boolean success)
	{
		// The crosshair is removed whether or not the add succeeded. A dialog that the system
		// recreated with this activity closes with no crosshair.
		if (crosshairMarker != null)
		{
			crosshairMarker.remove();
			crosshairMarker = null;
		}
		if (success)
		{
			// Reloads markers for the current view so the new report appears, with the same zoom
			// check as a camera move.
			onCameraChangeListener.onCameraChange(googleMap.getCameraPosition());
		}
	}

	/**
	 * Checks the session, confirms that the service offers the saved language and country pair,
	 * and loads the UI texts for it; each request is tried up to wsRetries times, and status 6
	 * refreshes the session before the next try.
	 */
	public class PrepareTask extends AsyncTask<Void, Void, Integer>
	{
		private Context context;

		public PrepareTask(Context context)
		{
			this.context = context;
		}

		// status codes: 0 success, 1 unknown error, 2 invalid version, 6 invalid session, -2 invalid language
		@Override
		protected Integer doInBackground(Void... params)
		{
			// Stays 1 if no session can be obtained or every attempt returned status 6.
			int result = 1;
			
			boolean isValidLanguage = false;
			String sessionId = updateSession();
			if (sessionId != null)
			{
				for (int i=0; i<wsRetries; i++)
				{
					GetLanguagesRequest request = new GetLanguagesRequest();
					request.setVersion(wsVersion);
					request.setSession(new Session(app.getSessionId(), deviceUuid));
					request.setCountryCode(app.getCountryCode());
					request.setLanguageCode(app.getLanguageCode());
					GetLanguagesResponse response = rest.getLanguages(request);
					if (rest.validate(response))
					{
						languages = response.getLanguages();
						for (Language language : response.getLanguages())
						{
							// A language counts only if both its code and its country match the
							// saved ones.
							if (language.getCode().equals(app.getLanguageCode()) && language.getCountryCode().equals(app.getCountryCode()))
							{
								isValidLanguage = true;
								break;
							}
						}
						result = rest.getStatusCode(response);
						break;
					}
					else if (rest.getStatusCode(response) == 6)
					{
						updateSession();
					}
					else
					{
						result = rest.getStatusCode(response);
						break;
					}
				}
			}

			// get texts
			if (result == 0 && isValidLanguage)
			{
				// Reached only when the language list returned status 0 and the saved language is
				// offered.
				for (int i=0; i<wsRetries; i++)
				{
					GetTextsRequest request = new GetTextsRequest();
					request.setVersion(wsVersion);
					request.setSession(new Session(app.getSessionId(), deviceUuid));
					request.setCountryCode(app.getCountryCode());
					request.setLanguageCode(app.getLanguageCode());
					GetTextsResponse response = rest.getTexts(request);
					if (rest.validate(response))
					{
						result = rest.getStatusCode(response);
						app.setTexts(response.getTexts());
						// Stores the pair that the texts were requested for as the current one.
						app.setLanguageCode(request.getLanguageCode());
						app.setCountryCode(request.getCountryCode());
						break;
					}
					else if (rest.getStatusCode(response) == 6)
					{
						updateSession();
					}
					else
					{
						result = rest.getStatusCode(response);
						break;
					}
				}
			}
			else if (result == 0 && !isValidLanguage)
			{
				// A successful list that lacks the saved pair sends the user to language
				// selection.
				result = -2;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Status 0 does nothing; 2 and every other failure except -2 close this activity after
			// a toast, while -2 opens language selection and leaves this activity open.
			if (result == 2)
			{
				Toast.makeText(this.context, getString(R.string.invalid_version), Toast.LENGTH_SHORT).show();
				MainActivity.this.finish();
			}
			else if (result == -2)
			{
				Intent intent = new Intent(MainActivity.this, SelectLanguageActivity.class);
				startActivity (intent);
			}
			else if (result != 0)
			{
				Toast.makeText(this.context, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
				MainActivity.this.finish();
			}
		}

		@Override
		protected void onCancelled()
		{
		}

	}

	/**
	 * Fetches the markers inside the rectangle given as northeast then southwest, with
	 * confirmations, and returns null if no attempt validates.
	 */
	public class GetMarkersTask extends AsyncTask<LatLng, Void, Map<P, MyMarker>>
	{

		public GetMarkersTask(Context context)
		{
		}

		@Override
		protected Map<P, MyMarker> doInBackground(LatLng... params)
		{
			Map<P, MyMarker> serverMarkers = null;
			for (int i=0; i<wsRetries; i++)
			{
				GetMarkersByRectangleRequest request = new GetMarkersByRectangleRequest();
				request.setVersion(wsVersion);
				request.setSession(new Session(app.getSessionId(), deviceUuid));
				request.setCountryCode(app.getCountryCode());
				request.setLanguageCode(app.getLanguageCode());
				request.setNortheast(new P(params[0]));
				request.setSouthwest(new P(params[1]));
				request.setWithConfirmations(true);

				GetMarkersResponse response = rest.getMarkers(request);
				if (rest.validate(response))
				{
					serverMarkers = new HashMap<P, MyMarker>();
					// Markers are keyed by coordinate, so of two server markers at the same P only
					// the last is kept; confirmation counts are recomputed before use.
					for (MyMarker m : response.getMarkers())
					{
						m.updateConfirmationCount();
						serverMarkers.put(m.getCoord(), m);
					}
					break;
				}
				// 6: invalid session, retry with a new one
				else if (rest.getStatusCode(response) == 6)
				{
					updateSession();
				}
				else
				{
					break;
				}

			}
			return serverMarkers;
		}
		
		@Override
		protected void onPostExecute(Map<P, MyMarker> serverMarkers)
		{
			// This replaces the whole marker set with the server result. If every attempt failed,
			// serverMarkers is null and the markers on the map stay. Removal uses the iterator so
			// markerMap can shrink while it is walked.
			if (serverMarkers == null)
			{
				return;
			}
			Iterator<P> iterator = MainActivity.this.markerMap.keySet().iterator();
			while (iterator.hasNext())
			{
				P coord = iterator.next();
				if (!serverMarkers.containsKey(coord))
				{
					markerMap.get(coord).getMarker().remove();
					iterator.remove();
				}
			}

			// Entries already on the map keep their Marker object and only get fresh data and
			// alpha; new coordinates get a marker with the icon for their type and the comment as
			// title.
			for (P coord : serverMarkers.keySet())
			{
				MyMarker m = serverMarkers.get(coord);
				if (markerMap.containsKey(coord))
				{
					markerMap.get(coord).setMyMarker(m);
					markerMap.get(coord).getMarker().setAlpha(getMarkerAlpha(m));
				}
				else
				{
					Marker marker = googleMap.addMarker(new MarkerOptions()
					.alpha(getMarkerAlpha(m))
					.anchor(0.5f, 0.5f)
					.position(new LatLng(m.getCoord().getLat(), m.getCoord().getLng()))
					.title(m.getComment())
					.icon(BitmapDescriptorFactory.fromResource(m.getType().getMarkerIcon())));

					MainActivity.this.markerMap.put(coord, new MarkerMapValue(marker, m));
				}
			}
		}


		@Override
		protected void onCancelled()
		{
		}

	}

	@Override
	public void onFinishSettingsDialog()
	{
	}
}
