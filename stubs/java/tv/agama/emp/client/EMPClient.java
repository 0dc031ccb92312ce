/*
 * Stand-in for the monitoring vendor's client (Java over its native library empcomm-combined),
 * which no registry serves. The real client sends what it is given to the vendor's aggregation
 * server; this one opens no connection and writes every call it receives as one line to
 * android.util.Log under the tag EMPClient, with the InternalDefinitions code of its key and the
 * value. It counts as initialized (0) when its config string of key=value; pairs names the
 * aggregation server's address and port, and answers -1 otherwise.
 */
package tv.agama.emp.client;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tv.agama.emp.client.Definitions.DsPlaylistType;
import tv.agama.emp.client.Definitions.DsProtocol;
import tv.agama.emp.client.Definitions.LogLevel;
import tv.agama.emp.client.Definitions.Measurement;
import tv.agama.emp.client.Definitions.ProbeMetadata;
import tv.agama.emp.client.Definitions.ShutdownType;
import tv.agama.emp.client.Definitions.StateMetadata;
import tv.agama.emp.client.Definitions.ViewStates;
import tv.agama.emp.client.internal.InternalDefinitions;

public class EMPClient implements IEMPClient {
	private static final String TAG = "EMPClient";
	private final Map<String, String> config = new HashMap<String, String>();

	public EMPClient(String configString, LogLevel logLevel) {
		for (String pair : configString.split(";")) {
			int separator = pair.indexOf('=');
			if (separator > 0) {
				config.put(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
			}
		}
		report("init", config.size(), "logLevel", logLevel);
	}

	private void report(String call, int code, Object key, Object value) {
		Log.i(TAG, call + " " + code + " " + key + "=" + value);
	}

	@Override
	public void setProbeMetadata(ProbeMetadata key, String value) {
		report("setProbeMetadata", InternalDefinitions.getProbeMetadataValue(key), key, value);
	}

	@Override
	public void setProbeMetadata(ProbeMetadata key, int value) {
		report("setProbeMetadata", InternalDefinitions.getProbeMetadataValue(key), key, value);
	}

	@Override
	public void setProbeMetadata(ProbeMetadata key, byte[] value) {
		report("setProbeMetadata", InternalDefinitions.getProbeMetadataValue(key), key, "byte[" + value.length + "]");
	}

	@Override
	public void setStateMetadata(StateMetadata key, String value) {
		report("setStateMetadata", InternalDefinitions.getStateMetadataValue(key), key, value);
	}

	@Override
	public void setStateMetadata(StateMetadata key, long keyValue) {
		report("setStateMetadata", InternalDefinitions.getStateMetadataValue(key), key, keyValue);
	}

	@Override
	public void setStateMetadata(StateMetadata key, DsPlaylistType value) {
		report("setStateMetadata", InternalDefinitions.getStateMetadataValue(key), key,
				InternalDefinitions.getDsPlaylistTypeValue(value) + " " + value);
	}

	@Override
	public void setMeasurement(Measurement key, String value) {
		report("setMeasurement", InternalDefinitions.getMeasurementValue(key), key, value);
	}

	@Override
	public void setMeasurement(Measurement key, double value) {
		report("setMeasurement", InternalDefinitions.getMeasurementValue(key), key, value);
	}

	@Override
	public void setMeasurement(Measurement key, long value) {
		report("setMeasurement", InternalDefinitions.getMeasurementValue(key), key, value);
	}

	@Override
	public void viewStateChanged(ViewStates status) {
		report("viewStateChanged", InternalDefinitions.getViewStatesValue(status), "state", status);
	}

	@Override
	public void dynamicStreamingSession(String mimeType, DsProtocol protocol, ViewStates viewStates) {
		report("dynamicStreamingSession", InternalDefinitions.getDsProtocolValue(protocol), protocol,
				mimeType + " " + InternalDefinitions.getViewStatesValue(viewStates) + " " + viewStates);
	}

	@Override
	public void failedStateSession(String errorMsg) {
		report("failedStateSession", 0, "error", errorMsg);
	}

	@Override
	public void idleSession() {
		report("idleSession", 0, "session", "idle");
	}

	@Override
	public void setExternalConfig(String configName) {
		report("setExternalConfig", 0, "config", configName);
	}

	@Override
	public void shutdown(ShutdownType shutdown) {
		report("shutdown", InternalDefinitions.getShutdownTypeValue(shutdown), "type", shutdown);
	}

	@Override
	public String getVersionInformation() {
		return "stand-in";
	}

	@Override
	public void setAvailable(boolean available) {
		report("setAvailable", available ? 1 : 0, "available", available);
	}

	@Override
	public int isInitialized() {
		return config.containsKey("agg_server_ip") && config.containsKey("agg_server_port") ? 0 : -1;
	}
}
