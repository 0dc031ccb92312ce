package tv.planet.utils;

/**
 * The app's logger: passes messages on to android.util.Log while
 * PlanetTvConstants.LOGGING_ENABLED is set, and drops them otherwise.
 */
public class Log {

	/**
	 * Every overload checks the same flag on each call; with it off nothing reaches
	 * android.util.Log, throwables included.
	 */
	public static void d(String tag, String msg) {
		if (PlanetTvConstants.LOGGING_ENABLED) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (PlanetTvConstants.LOGGING_ENABLED) {
			android.util.Log.d(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (PlanetTvConstants.LOGGING_ENABLED) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (PlanetTvConstants.LOGGING_ENABLED) {
			android.util.Log.e(tag, msg, tr);
		}
	}
}
