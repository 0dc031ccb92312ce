/*
 * Reports whether the device has a connected network and whether it is Wi-Fi. The
 * ConnectivityManager is fetched from the first context passed and reused afterwards. Any
 * exception counts as no connection.
 */
package tv.planet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTester {
	
	private static ConnectivityManager connectivityManager;
	
    public enum CONNECTION_TYPE {
    	NONE, 
    	WIFI, 
    	MOBILE }
    
    private static void setMeUp (Context context) {
    	if (connectivityManager == null) {
    		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	}
    }

    public static CONNECTION_TYPE getConnectionType(Context context) {
    	
    	CONNECTION_TYPE result;
    	
    	try {
	    	setMeUp(context);
	    	NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
	    	if (activeNetwork != null && activeNetwork.isConnected()) {
	    		// Only a type name equal to WIFI, ignoring case, counts as Wi-Fi; every other
	    		// connected type is reported as MOBILE.
	    		if (activeNetwork.getTypeName().equalsIgnoreCase(CONNECTION_TYPE.WIFI.toString())) {
	    			result = CONNECTION_TYPE.WIFI;
				} else {
					result = CONNECTION_TYPE.MOBILE;
				}
	    	} else {
	    		result = CONNECTION_TYPE.NONE;
	    	}
    	} catch (Exception e) {
    		result = CONNECTION_TYPE.NONE;
    	}
		return result;
    }
    
    public static boolean testConnection(Context context) {
    	return (getConnectionType(context) != CONNECTION_TYPE.NONE);
    }
    
}
