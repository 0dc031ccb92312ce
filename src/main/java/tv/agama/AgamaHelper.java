/*
 * Loads a native library and then drives an EMPClient that reports device probe metadata,
 * measurements and streaming-session state. The constructor loads the library and records success
 * in isInitialized. start() then builds the client from a fixed configuration, sends the device
 * UUID, and fills in the remaining probe metadata through initClient only when the client reports
 * status 0. The public setters forward to the client whenever it exists, and AgamaUtility supplies
 * every device value, so the constructor and then start() must run before any forwarding takes
 * effect. manipulateClient instead plays a fixed scripted session with long sleeps on the calling
 * thread.
 */
package tv.agama;

import android.content.Context;

import tv.agama.emp.client.Definitions.DsPlaylistType;
import tv.agama.emp.client.Definitions.DsProtocol;
import tv.agama.emp.client.Definitions.LogLevel;
import tv.agama.emp.client.Definitions.Measurement;
import tv.agama.emp.client.Definitions.ProbeMetadata;
import tv.agama.emp.client.Definitions.ShutdownType;
import tv.agama.emp.client.Definitions.StateMetadata;
import tv.agama.emp.client.Definitions.ViewStates;
import tv.agama.emp.client.EMPClient;
import tv.planet.utils.Log;

/**
 * Wraps an EMPClient so callers can invoke any method even when the native library failed to load
 * or start() has not created the client; every public method except manipulateClient is a no-op
 * in that case.
 */
public class AgamaHelper {
	/**
	 * Kept for start() and initClient, which need it for the UUID, serial number, account email
	 * and device type lookups.
	 */
	private Context context;
	private static final String TAG = "AgamaClient";
	/**
	 * Passed verbatim to the EMPClient constructor as semicolon-terminated key=value pairs, so it
	 * decides where and how often the client reports.
	 */
	private static final String CONFIG_STRING = "agg_server_ip=203.0.113.10;agg_server_port=8050;" +
			"report_interval=240;id_report_interval=4800;" +
			"operator_id=OPERATOR_ID_PLACEHOLDER;";
	/**
	 * Stays null until start() constructs the client; every forwarding method except
	 * manipulateClient checks it first.
	 */
	private EMPClient client = null;
	/**
	 * Set only after the native library loads; while it is false, start() does nothing and the
	 * helper stays inert.
	 */
	private boolean isInitialized = false;
	
	public AgamaHelper(Context context) {
		this.context = context;
		Log.d(TAG, "Loading library ...");
		// UnsatisfiedLinkError is an Error rather than an Exception, so the second handler is what
		// catches a missing or incompatible library; in either case isInitialized stays false.
		try {
			System.loadLibrary("empcomm-combined");
			isInitialized = true;
			Log.d(TAG, "Library loaded");
		} catch (Exception e) {
			Log.e(TAG, "Library NOT loaded", e);
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, "Library NOT loaded", e);
		}
	}
	
	public void start() {
		// isInitialized stays true even if construction below throws, leaving client null; the
		// setters below check the client itself.
		if(isInitialized) {
			try {
				client =  new EMPClient(CONFIG_STRING, LogLevel.INFO);
				// The device ID is set before the status check, so it reaches the client even when
				// initClient is skipped.
				client.setProbeMetadata(ProbeMetadata.DEVICE_ID, AgamaUtility.getDeviceUUID(context));
				// Status 0 means the client is ready; any other value leaves it created but
				// without the rest of the probe metadata.
				int status = client.isInitialized();
				if (status == 0) {
					Log.d(TAG, "Client intitialized sucessfully");
					initClient();
				} else {
					Log.d(TAG, "Client intialized unsucessfully");
				}
			} catch(Exception e) {
				Log.e(TAG, "Client not initialized OK, exception: ", e);
			}
			Log.d(TAG, "exiting...");
		}
	}

	/**
	 * Precondition is a non-null client that reported status 0; start() calls it once, so this
	 * static device description is sent only once per start.
	 */
	private void initClient() {
		Log.d(TAG, "Running the AgamaClient");
		
		client.setProbeMetadata(ProbeMetadata.STB_IP, AgamaUtility.getIpAddress());
		client.setProbeMetadata(ProbeMetadata.STB_SERIAL_NUMBER, AgamaUtility.getSerialNumber(context));
		client.setProbeMetadata(ProbeMetadata.STB_MANUFACTURER, AgamaUtility.getManifactirer());
		client.setProbeMetadata(ProbeMetadata.STB_MODEL, AgamaUtility.getModel());
		// EDID information is sent as a fresh 128-byte array with every byte left at zero.
		byte[] byteArray = new byte[128];
		client.setProbeMetadata(ProbeMetadata.EDID_INFORMATION, byteArray);
		client.setProbeMetadata(ProbeMetadata.EMPCLIENT_INTEGRATION_VERSION, AgamaUtility.EMPCLIENT_INTEGRATION_VERSION);
        // getTotalMemory returns megabytes, so the disk size goes out as a decimal megabyte count
        // in text.
        client.setProbeMetadata(ProbeMetadata.DISK_SIZE, String.valueOf(AgamaUtility.getTotalMemory()));
		client.setProbeMetadata(ProbeMetadata.EMPCLIENT_INTEGRATION_BUILDDATE, 
				AgamaUtility.EMPCLIENT_INTEGRATION_BUILDDATE);
		// PLATFORM_VERSION receives the "Android <release>" name and FIRMWARE_VERSION the numeric
		// SDK level, as AgamaUtility formats them.
		client.setProbeMetadata(ProbeMetadata.PLATFORM_VERSION, AgamaUtility.getAndroidFirmwareVersion());
		client.setProbeMetadata(ProbeMetadata.FIRMWARE_VERSION, AgamaUtility.getAndroidVersion());
		client.setProbeMetadata(ProbeMetadata.CONFIGURATION_SET_FROM, "file");
		// This is an empty string when the device has no Google account.
		client.setProbeMetadata(ProbeMetadata.USER_ACCOUNT_ID, AgamaUtility.getDefaultEmail(context));
		client.setProbeMetadata(ProbeMetadata.DEVICE_TYPE, AgamaUtility.getDeviceType(context));
		
		Log.d(TAG, "Probe metadata set");
		
		Log.d(TAG, "Initial measurements set");
	}
	
	/**
	 * Restores the thread's interrupt flag, so the remaining sleeps return at once and an
	 * interrupted session runs straight through to its shutdown.
	 */
	private void sleep(long milis) {
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
			Log.d(TAG, "sleeping was interrupted, err=", e);
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Needs only an existing client, not status 0, unlike updateDataInterval.
	 */
	public void setStartupTime(long startupTimeMs) {
		if(client != null) {
			client.setMeasurement(Measurement.APPLICATION_STARTUP_TIME, startupTimeMs);
		}
	}
	
	/**
	 * Sends samples only to a ready client; getCPUusage blocks for about 360 ms, so each call
	 * stalls its thread that long.
	 */
	public void updateDataInterval() {
		if(client != null && client.isInitialized() == 0) {
			client.setMeasurement(Measurement.CPU_USAGE, AgamaUtility.getCPUusage());
			client.setMeasurement(Measurement.FREE_MEMORY, AgamaUtility.getFreeMemory(context));
		}
	}
	
	/**
	 * This overload and the next are chosen by the value's type and forward to the matching
	 * setStateMetadata.
	 */
	public void setStateMetadataParam(StateMetadata metadata, String value) {
		if(client != null) {
			client.setStateMetadata(metadata, value);
		}
	}
	
	public void setStateMetadataParam(StateMetadata metadata, DsPlaylistType value) {
		if(client != null) {
			client.setStateMetadata(metadata, value);
		}
	}
	
	public void dynamicStreamingSessionParam(String url, DsProtocol protocol, ViewStates state) {
		if(client != null) {
			client.dynamicStreamingSession(url, protocol, state);
		}
	}
	
	/**
	 * Leaves the client field set, so later calls still forward to the shut-down client.
	 */
	public void shutdown() {
		if(client != null) {
			client.shutdown(ShutdownType.NORMAL_SHUTDOWN);
			Log.d(TAG, "Shutdown called");
		}
	}
	
	/**
	 * Needs a client from start(), or the first line throws NullPointerException. The sleeps add
	 * up to 414000 ms, about 6 minutes 54 seconds, blocking the caller, and the script ends by
	 * shutting the client down.
	 */
	public void manipulateClient() {
		client.idleSession();
		Log.d(TAG, "Entering an idle session");

		Log.d(TAG, "Client thread will sleep for 1 min");
		sleep(60000);
		Log.d(TAG, "Client thread is active again");

		client.dynamicStreamingSession("http://192.168.1.206:554/bbc1.m3u", DsProtocol.APPLE_HLS,
				ViewStates.INITIAL_BUFFERING);

		client.setStateMetadata(StateMetadata.CHANNEL_CHANGE_TIME, 2248L);
		client.setStateMetadata(StateMetadata.DS_PLAYLIST_TYPE, DsPlaylistType.LIVE);
		client.setStateMetadata(StateMetadata.DS_NR_OF_PREBUFFERED_SEGMENTS, 4L); 
		client.setStateMetadata(StateMetadata.CONTENT_TITLE, "BBC 1");
		client.setStateMetadata(StateMetadata.DATA_CONNECTION_TYPE, "wlan");

		sleep(2000);
		client.viewStateChanged(ViewStates.PLAYING);

		Log.d(TAG, "Added a Dynamic streaming session");
		// Availability toggles as unavailable for 20 s, available for 10 s and unavailable for 2
		// s, then ends available.
		client.setAvailable(false);
		sleep(20000);
		client.setAvailable(true);
		sleep(10000);
		client.setAvailable(false);
		sleep(2000);
		client.setAvailable(true);

		client.setMeasurement(Measurement.DS_SEGMENT_PROFILE_BITRATE, 1500L);
		client.setMeasurement(Measurement.DS_SEGMENT_PROFILE_NR, 3L);
		client.setMeasurement(Measurement.DS_MANIFEST_SOURCE_IP, "192.168.1.206");

		sleep(10000);
		client.setMeasurement(Measurement.NR_OF_FRAMES_DROPPED, 36000L);
		client.setMeasurement(Measurement.NR_OF_FRAMES_DROPPED, 13L);
		client.setMeasurement(Measurement.DS_MANIFEST_SOURCE_IP, "192.168.1.75");

		sleep(10000);
		client.setMeasurement(Measurement.DS_SEGMENT_PROFILE_BITRATE, 900L);
		client.setMeasurement(Measurement.DS_SEGMENT_PROFILE_NR, 2L);
		client.setMeasurement(Measurement.DS_NR_OF_REQUEST_ERRORS, 1L);
		client.setMeasurement(Measurement.DS_NR_OF_REQUESTS, 4L);
		
		client.setMeasurement(Measurement.DS_NR_OF_CONTENT_PROFILE_BITRATE_DOWN_CHANGES, 10L);
		client.setMeasurement(Measurement.DS_NR_OF_CONTENT_PROFILE_BITRATE_UP_CHANGES, 10L);
		client.setMeasurement(Measurement.DS_NR_OF_SEGMENTS_REQUESTED, 77L);
		client.setMeasurement(Measurement.DS_NR_OF_SEGMENTS_RECEIVED, 72L);

		Log.d(TAG, "Client thread will sleep for 4 min");
		sleep(240000);
		Log.d(TAG, "Client thread is active again");

		// A second session starts directly in PLAYING, and its playlist type is then switched to
		// VOD.
		client.dynamicStreamingSession("http://192.168.1.206:554/RobinHood1",
				DsProtocol.MS_SMOOTH, ViewStates.PLAYING);
		client.setStateMetadata(StateMetadata.DS_PLAYLIST_TYPE, DsPlaylistType.VOD);
		Log.d(TAG, "Added a Dynamic streaming session");
		Log.d(TAG, "Client thread will sleep for 1 min");
		sleep(60000);
		Log.d(TAG, "Client thread is active again");

		// CPU_USAGE is sent as a double here, while updateDataInterval sends the string from
		// getCPUusage.
		client.setMeasurement(Measurement.CPU_USAGE, 0.35);
		client.setMeasurement(Measurement.FREE_MEMORY, 87000L);

		client.setMeasurement(Measurement.DS_NR_OF_CONTENT_PROFILE_BITRATE_DOWN_CHANGES, 20L);
		client.setMeasurement(Measurement.DS_NR_OF_CONTENT_PROFILE_BITRATE_UP_CHANGES, 20L);
		client.setMeasurement(Measurement.DS_NR_OF_SEGMENTS_REQUESTED, 13L);
		client.setMeasurement(Measurement.DS_NR_OF_SEGMENTS_RECEIVED, 13L);
		client.setMeasurement(Measurement.DS_SEGMENT_READ_BITRATE, 1200L);
		client.setMeasurement(Measurement.DS_SEGMENT_PROFILE_BITRATE, 1000L);
		client.setMeasurement(Measurement.DS_SEGMENT_NR_READ_BITRATE_BELOW_PROFILE, 2L);

		Log.d(TAG, "Added measurements");

		client.shutdown(ShutdownType.NORMAL_SHUTDOWN);

		Log.d(TAG, "Shutdown called");
	}
	
}
