/*
 * Boots the application under Robolectric against a local REST stub server and follows at most one
 * hand-off from the launcher activity. It then prints the final screen's visible text and the
 * latest toast. The stub server is stopped in a finally block, whether start-up succeeds or
 * throws.
 */
package com.zenmedex.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmedex.library.AppTestCase;
import com.zenmedex.library.ZenmeDexApplication;
import com.zenmedex.stub.RestStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: the REST stand-in of stubs/, then the manifest's launcher activity under
 * Robolectric, as a device's launcher starts it. Prints the screen once start-up has finished.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ZenmeDexApplication app = (ZenmeDexApplication) RuntimeEnvironment.getApplication();
		// The stub serves the same web-service version that the app's resources ask for, so
		// version checks pass.
		RestStubServer server = AppTestCase.startServer(app, app.getResources().getInteger(com.zenmedex.library.R.integer.ws_version));
		try {
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// The launcher's component class name is loaded and narrowed to Activity so that
			// Robolectric can build it.
			Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
			// settle lets start-up AsyncTasks and queued main-looper work finish before the screen
			// is inspected.
			AppTestCase.settle();
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			// A launcher that forwards to another screen records that intent; only this one next
			// activity is started, not a chain of them.
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				AppTestCase.settle();
			}
			System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// Only visible TextViews with non-empty text are printed; buttons and edit fields count
		// too, being TextView subclasses.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		// A depth-first walk, so lines appear in view-tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
