package com.zenmedex.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenmedex.library.dto.CreateMarkerRequest;
import com.zenmedex.library.dto.MarkerType;
import com.zenmedex.library.dto.MyMarker;
import com.zenmedex.library.dto.P;
import com.zenmedex.library.dto.Session;
import com.zenmedex.stub.RestStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app under Robolectric against the REST stand-in of stubs/, started on rest_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** A device id that the stand-in server refuses new markers from. */
	protected static final String BLOCKED_DEVICE = "00000000-0000-0000-0000-000000000007";

	protected ZenmeDexApplication app;
	protected RestStubServer server;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws IOException {
		app = (ZenmeDexApplication) RuntimeEnvironment.getApplication();
		BestLocationListener.setBestLocation(null);
		server = startServer(app, app.getResources().getInteger(R.integer.ws_version));
	}

	@After
	public void stopServer() {
		try {
			for (ActivityController<?> controller : started) {
				if (!controller.get().isDestroyed()) {
					controller.pause().stop().destroy();
				}
			}
		} finally {
			server.stop();
		}
	}

	/** A stand-in server that serves the given version and blocks BLOCKED_DEVICE. */
	public static RestStubServer startServer(ZenmeDexApplication app, int version) throws IOException {
		RestStubServer stub = new RestStubServer(app.getString(R.string.rest_url), app.getString(R.string.credentials_username),
				app.getString(R.string.credentials_password), version, 50, BLOCKED_DEVICE);
		stub.start();
		return stub;
	}

	/** Starts MainActivity and lets its start-up tasks finish. */
	protected MainActivity startMain() {
		return start(MainActivity.class).get();
	}

	/** Starts an activity, lets its tasks finish, and ends it after the test. */
	protected <T extends BaseZenmeDexActivity> ActivityController<T> start(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		started.add(controller);
		settle();
		return controller;
	}

	/** Stores a marker on the server through the app's own REST client. */
	protected MyMarker createMarker(BaseZenmeDexActivity activity, double lat, double lng, MarkerType type) {
		MyMarker marker = new MyMarker();
		marker.setCoord(new P(new LatLng(lat, lng)));
		marker.setType(type);
		marker.setSubtype(type == MarkerType.TRAFFIC_EVENT ? 3 : 0);
		CreateMarkerRequest request = new CreateMarkerRequest();
		request.setVersion(activity.getWsVersion());
		request.setSession(new Session(app.getSessionId(), activity.getDeviceUuid()));
		request.setMarker(marker);
		return activity.getRest().createMarker(request).getMarker();
	}

	/** Sends a GPS fix to the LocationManager, as the device would. */
	protected void sendFix(double lat, double lng, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		if (speed > 0) {
			location.setSpeed(speed);
		}
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		settle();
		SystemClock.sleep(5000);
	}

	/** The markers that the map stand-in holds. */
	protected static List<Marker> markersOf(MainActivity activity) {
		return field(field(activity, "googleMap"), "markers");
	}

	/**
	 * Runs the main looper until no AsyncTask runs or waits and nothing is left to run, twice in a
	 * row.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 2; i++) {
			shadowOf(getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle() ? quiet + 1 : 0;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Class<?> type = owner.getClass();
			while (true) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return (T) field.get(owner);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) {
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
