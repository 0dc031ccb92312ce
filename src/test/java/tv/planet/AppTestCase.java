/*
 * Base class for the app's Robolectric tests. Before each test it starts Backend, clears the
 * cached PlanetTvApi and NetworkTester statics, and marks the device connected. Its static helpers
 * open activities, wait for asynchronous replies by pumping the main looper, find views by id
 * across a view tree, and count the requests Backend recorded.
 */
package tv.planet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.Device;
import tv.planet.rest.PlanetTvApi;
import tv.planet.utils.NetworkTester;

/** Runs the app against the backend stand-in on a connected device, with the app's statics fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		// The static fields are set to null so that each test builds them afresh, rather than
		// reusing those left by an earlier test in the same JVM.
		ReflectionHelpers.setStaticField(PlanetTvApi.class, "instance", null);
		ReflectionHelpers.setStaticField(NetworkTester.class, "connectivityManager", null);
		Device.setConnected(RuntimeEnvironment.getApplication(), true);
	}

	/** Lets the main looper run the replies of the app's REST threads until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		// Polls until the condition holds and fails after 15000 ms; each round idles the main
		// looper so posted replies run, then sleeps 10 ms so background threads can make progress.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static HomeActivity openTab(int tab) {
		// EXTRA_SELECTED_TAB picks the home tab: the tests use tab 0 for the guide and tab 2 for
		// our shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.EXTRA_SELECTED_TAB, tab);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first walk that adds every view of the given type with the given id to found, visiting
	 * the view itself before its children; found is also the return value.
	 */
	static <T extends View> List<T> findAll(View view, Class<T> type, int id, List<T> found) {
		if (type.isInstance(view) && view.getId() == id) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			findAll(((ViewGroup) view).getChildAt(i), type, id, found);
		}
		return found;
	}

	static WelcomeActivity startToMenu() {
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		// WelcomeActivity counts as being on the menu once relativeLayoutMain turns VISIBLE.
		waitFor("the menu", () -> activity.findViewById(R.id.relativeLayoutMain).getVisibility() == View.VISIBLE);
		return activity;
	}

	static long requestsTo(String path) {
		// Counts recorded requests that start with path, so a prefix also matches longer paths and
		// query strings.
		return Backend.requests.stream().filter(request -> request.startsWith(path)).count();
	}
}
