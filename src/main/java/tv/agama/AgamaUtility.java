/*
 * Gathers device facts from Android system services, Build constants, the file system and /proc
 * for the EMP client's probe metadata and measurements. Every method is static and keeps no state;
 * each one logs the value it returns. Methods that need a system service or resource take a
 * Context from the caller. Several numeric results come back already formatted as strings.
 */
package tv.agama;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import tv.planet.R;
import tv.planet.utils.Log;
import tv.planet.utils.NetworkTester;

public class AgamaUtility {
	public static final String EMPCLIENT_INTEGRATION_VERSION 	= "1";
	public static final String EMPCLIENT_INTEGRATION_BUILDDATE 	= "2014-05-15";
	private static final String TAG = "AgamaUtility";
	
	public static String getDeviceUUID(Context context) {
	    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	    final String tmDevice, tmSerial, androidId;
	    // Concatenating with "" turns a null result into the text "null" instead of throwing, so
	    // the same inputs always yield the same UUID.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ANDROID_ID);

	    // The upper 32 bits come from the device ID's hash and the low 32 bits from the SIM
	    // serial's hash, masked so that a negative hash does not spread into the upper half.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
	    // The Android ID hash is widened with sign extension, so a negative hash sets the top 32
	    // bits of the most significant half to ones.
	    String deviceId = deviceUuid.toString();
	    Log.d(TAG, "UUID: " + deviceId);
	    return deviceId;
	}

	/**
	 * Returns the first non-loopback address in enumeration order, which may be an IPv6 or
	 * link-local address; it returns null when none exists or a SocketException occurs.
	 */
	public static String getIpAddress() {
		String ipAddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipAddress = inetAddress.getHostAddress();
						Log.d(TAG, "user ip address: " + ipAddress);
						return ipAddress;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, "Socket exception in GetIP Address of Utilities. ", ex);
		}
		return null;
	}

	/**
	 * Uses the same telephony device ID as the UUID and may return null.
	 */
	public static String getSerialNumber(Context context) {
		String serialNumber = null;

		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		serialNumber = tManager.getDeviceId();

		Log.d(TAG, "Serial nubmer: " + serialNumber);
		return serialNumber;
	}

	public static String getManifactirer() {
		String manifactirer = Build.MANUFACTURER;
		Log.d(TAG, "Manifactirer: " + manifactirer);
		return manifactirer;
	}

	public static String getModel() {
		String model =Build.MODEL ;
		Log.d(TAG, "Model: " + model);
		return model;
	}

	/**
	 * Gives the system partition size in megabytes. The long cast comes before the multiply:
	 * 524288 blocks of 4096 bytes is 2^31 bytes, which would overflow an int but here gives 2048.
	 */
	public static long getTotalMemory() {
		StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
		long totalMemory = (long) statFs.getBlockCount() * statFs.getBlockSize() / (1024 * 1024);
		Log.d(TAG, "Total memory: " + totalMemory);
		return totalMemory;
	}

	public static String getAndroidVersion() {
		String version = String.valueOf(Build.VERSION.SDK_INT);
		Log.d(TAG, "Version: " + version);
		return version;
	}
	
	public static String getAndroidFirmwareVersion() {
		String version = "Android " + Build.VERSION.RELEASE;
		Log.d(TAG, "Firmware version: " + version);
		return version;
	}

	/**
	 * Takes the first Google account name, or returns "" when there are none.
	 */
	public static String getDefaultEmail(Context context) {
		String result = "";
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccountsByType("com.google");
		if(accounts != null && accounts.length > 0) {
			Account a = accounts[0];
			result = a.name;
		}
		Log.d(TAG, "Default email: " + result);
		return result;
	}


	/**
	 * Starts from "phone" and switches to "tablet" only when the is_tablet resource is true.
	 */
	public static String getDeviceType(Context context) {
		String result = "phone";
		boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
		if(isTablet) {
			result = "tablet";
		}
		Log.d(TAG, "Device type: " + result);
		return result;
	}
	
	/**
	 * Reads the first /proc/stat line twice, 360 ms apart, summing user, nice, system, iowait, irq
	 * and softirq as busy time. The result is the busy delta over the busy-plus-idle delta, times
	 * 100: busy rising 30 and idle 70 gives "30.0". It returns "0" on IOException, and a zero
	 * total delta gives "NaN".
	 */
	public static String getCPUusage() {
        String result = "0";
        try {
                RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
                String load = reader.readLine();
                // toks[2] onward assumes the first line starts "cpu" followed by two spaces, so
                // toks[1] is empty and toks[2] is user time, with system at toks[4] and idle at
                // toks[5].
                String[] toks = load.split(" ");
                long idle1 = Long.parseLong(toks[5]);
                long cpu1 = Long.parseLong(toks[2])+Long.parseLong(toks[3])+Long.parseLong(toks[4])
                                      + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
                try {
                        // Interruption is swallowed here, so the sample window can be shorter than
                        // 360 ms.
                        Thread.sleep(360);
                } catch (Exception e) {}

                // Rewinding and rereading the same handle gives the second sample without
                // reopening the file.
                reader.seek(0);
                load = reader.readLine();
                reader.close();
                toks = load.split(" ");

                long idle2 = Long.parseLong(toks[5]);
                long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                        + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
                result = String.valueOf((float)(cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)) * 100);

        } catch (IOException ex) {
                Log.d(TAG, "Exception while getting CPU usage: ", ex);
        }
        Log.d(TAG, "CPU usage: " + result);
        return result;
	}
	
	public static String getFreeMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes, so dividing by 1024 gives kilobytes; for example, 2097152 becomes
		// "2048".
		String result = String.valueOf((mi.availMem) / 1024);
		Log.d(TAG, "Free memory: " + result + " kb");
		return result;
	}

	/**
	 * Returns "mobile" or "wifi", and "" for any other connection type.
	 */
	public static String getConnectionType(Context context) {
		String result = "";
		NetworkTester.CONNECTION_TYPE type = NetworkTester.getConnectionType(context);
		if(type.equals(NetworkTester.CONNECTION_TYPE.MOBILE)) {
			result = "mobile";
		} else if (type.equals(NetworkTester.CONNECTION_TYPE.WIFI)) {
			result = "wifi";
		}
		return result;
	}

}
