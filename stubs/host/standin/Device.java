/*
 * The host's part of a device with a data connection. Robolectric's active network gives no type
 * name, which the app reads (NetworkTester), so the device gets a connected Wi-Fi network with one.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class Device {

	/** Connected (Wi-Fi) when true, no active network when false. */
	public static void setConnected(Context context, boolean connected) {
		NetworkInfo wifi = null;
		if (connected) {
			wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
					true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		}
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}
}
