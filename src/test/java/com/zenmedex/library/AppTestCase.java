package com.zenmedex.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;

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
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app under Robolectric against the REST stand-in of stubs/, started on rest_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ZenmeDexApplication app;
	protected RestStubServer server;

	@Before
	public void startServer() throws IOException {
		app = (ZenmeDexApplication) RuntimeEnvironment.getApplication();
		BestLocationListener.setBestLocation(null);
		server = startServer(app, app.getResources().getInteger(R.integer.ws_version));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A stand-in server that serves the given version and blocks the device "blocked-device". */
	public static RestStubServer startServer(ZenmeDexApplication app, int version) throws IOException {
		RestStubServer stub = new RestStubServer(app.getString(R.string.rest_url), app.getString(R.string.credentials_username),
				app.getString(R.string.credentials_password), version, 50, "blocked-device");
		stub.start();
		return stub;
	}

	/** Starts MainActivity and lets its start-up tasks finish. */
	protected MainActivity startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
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
