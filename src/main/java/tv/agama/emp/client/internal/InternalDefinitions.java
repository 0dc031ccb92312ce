/*
 * Translates the client's public enum constants from Definitions into fixed integer codes, with
 * one static method per enum. Each method starts from -1, assigns the code of the matching case in
 * a switch and returns it, so a constant without a case yields -1. The methods share no state and
 * can be called in any order. A null argument makes the enum switch throw NullPointerException
 * before any code is assigned.
 */
package tv.agama.emp.client.internal;

import tv.agama.emp.client.Definitions;

/**
 * Holds only static lookups. The codes are fixed by the switch cases rather than by enum ordinals,
 * so reordering or inserting enum constants leaves every returned code unchanged.
 */
public final class InternalDefinitions {

	/**
	 * Maps a shutdown type to a code from 1 to 5; for example, RESTART matches the fourth case and
	 * returns 4.
	 */
	public static int getShutdownTypeValue(Definitions.ShutdownType type) {
		// -1 stays the result for any ShutdownType constant that has no case below.
		int shutdownType = -1;

		// There is no default branch, so an unlisted constant neither throws nor changes
		// shutdownType.
		switch (type) {
			case NORMAL_SHUTDOWN:
				shutdownType = 1;
				break;
			case REBOOT:
				shutdownType = 2;
				break;
			case HARD_STANDBY:
				shutdownType = 3;
				break;
			case RESTART:
				shutdownType = 4;
				break;
			case ABNORMAL_TERMINATION:
				shutdownType = 5;
				break;
		}

		return shutdownType;
	}

	/**
	 * Playlist types are numbered from 1 in declaration order: EVENT, VOD, LIVE.
	 */
	public static int getDsPlaylistTypeValue(Definitions.DsPlaylistType type) {
		// -1 remains the result for any playlist type with no case below.
		int playlistType = -1;

		switch (type) {
			case EVENT:
				playlistType = 1;
				break;
			case VOD:
				playlistType = 2;
				break;
			case LIVE:
				playlistType = 3;
				break;
		}

		return playlistType;
	}

	/**
	 * Unlike the other maps, this one gives UNDEFINED the real code 0. So 0 means an explicitly
	 * undefined protocol, while -1 means a constant with no case; MPEG_DASH returns 4.
	 */
	public static int getDsProtocolValue(Definitions.DsProtocol protocol) {
		int dsProtocol = -1;

		switch (protocol) {
			case UNDEFINED:
				dsProtocol = 0;
				break;
			case APPLE_HLS:
				dsProtocol = 1;
				break;
			case MS_SMOOTH:
				dsProtocol = 2;
				break;
			case ADOBE_HDS:
				dsProtocol = 3;
				break;
			case MPEG_DASH:
				dsProtocol = 4;
				break;
		}

		return dsProtocol;
	}

	/**
	 * View states are coded 1 to 7 with no gaps; STALLED, the last case, returns 7.
	 */
	public static int getViewStatesValue(Definitions.ViewStates state) {
		int viewState = -1;

		switch (state) {
			case PAUSED:
				viewState = 1;
				break;
			case PLAYING:
				viewState = 2;
				break;
			case FASTFORWARDING:
				viewState = 3;
				break;
			case REWINDING:
				viewState = 4;
				break;
			case FAILED:
				viewState = 5;
				break;
			case INITIAL_BUFFERING:
				viewState = 6;
				break;
			case STALLED:
				viewState = 7;
				break;
		}

		return viewState;
	}

	/**
	 * State metadata codes run from 0 to 31 without gaps and then jump to 35. No case here returns
	 * 32, 33 or 34.
	 */
	public static int getStateMetadataValue(Definitions.StateMetadata metadata) {
		int value = -1;

		switch (metadata) {
			case DE_JITTER_BUFFER_SIZE_IN_KILOBYTE:
				value = 0;
				break;
			case CHANNEL_CHANGE_TIME:
				value = 1;
				break;
			case IGMP_JOIN_TIME:
				value = 2;
				break;
			case IGMP_LEAVE_TIME:
				value = 3;
				break;
			case INITIAL_BUFFERING_TIME:
				value = 4;
				break;
			case INITIAL_RANDOM_ACCESS_TIME:
				value = 5;
				break;
			case RTSP_SETUP_TIME:
				value = 6;
				break;
			case RTSP_TEARDOWN_TIME:
				value = 7;
				break;
			case TR135_SEVERE_LOSS_MIN_DISTANCE:
				value = 8;
				break;
			case TUNED_FREQUENCY:
				value = 9;
				break;
			case TUNING_TIME:
				value = 10;
				break;
			case VOD_SETUP_DELAY:
				value = 11;
				break;
			case GENERIC_DESCRIPTION:
				value = 12;
				break;
			case CONTENT_TITLE:
				value = 13;
				break;
			case CONTENT_DESCRIPTION:
				value = 14;
				break;
			case SPECIFIED_DURATION:
				value = 15;
				break;
			case DS_NR_OF_SEGMENT_BUFFERS:
				value = 16;
				break;
			case DS_SEGMENT_BUFFER_SIZE:
				value = 17;
				break;
			case DS_NR_OF_PREBUFFERED_SEGMENTS:
				value = 18;
				break;
			case DS_SEGMENT_PREBUFFER_SIZE:
				value = 19;
				break;
			case NR_OF_REDIRECTS:
				value = 20;
				break;
			case DS_ORIGINATING_SOURCE:
				value = 21;
				break;
			case DS_ORIGINATING_SERVER_MANIFEST:
				value = 22;
				break;
			case DS_ORIGINATING_SERVER_SEGMENT:
				value = 23;
				break;
			case DS_INITIAL_PROFILE:
				value = 24;
				break;
			case DS_NR_OF_CONTENT_PROFILES:
				value = 25;
				break;
			case DS_MANIFEST_FILE:
				value = 26;
				break;
			case HLS_INITIAL_PATPMT:
				value = 27;
				break;
			case DS_PLAYLIST_TYPE:
				value = 28;
				break;
			case DATA_CONNECTION_TYPE:
				value = 29;
				break;
			case IP_NEGOTIATED_BITRATE:
				value = 30;
				break;
			case CONTENT_CA_SYSTEM:
				value = 31;
				break;
			// The sequence resumes at 35 here, so a code is not the count of the cases above it.
			case DS_EXIT_BEFORE_INITIAL_PLAY:
				value = 35;
				break;
			case DS_EXIT_WHILE_STALLED:
				value = 36;
				break;
			case CONTENT_SERVICE_TITLE:
				value = 37;
				break;
			case CONTENT_TYPE:
				value = 38;
				break;
		}

		return value;
	}

	/**
	 * Probe metadata codes run from 0 to 30 in case order, and DEVICE_ID takes 32. No case returns
	 * 31.
	 */
	public static int getProbeMetadataValue(Definitions.ProbeMetadata metadata) {
		int value = -1;

		switch (metadata) {
			case STB_MAC:
				value = 0;
				break;
			case STB_IP:
				value = 1;
				break;
			case STB_SERIAL_NUMBER:
				value = 2;
				break;
			case STB_MANUFACTURER:
				value = 3;
				break;
			case STB_MODEL:
				value = 4;
				break;
			case STB_CHIPSET:
				value = 5;
				break;
			case EMPCLIENT_INTEGRATION_VERSION:
				value = 6;
				break;
			case EMPCLIENT_INTEGRATION_BUILDDATE:
				value = 7;
				break;
			case INTEGRATION_SPECIFIC_PROBE_METADATA:
				value = 8;
				break;
			case PLATFORM_VERSION:
				value = 9;
				break;
			case FIRMWARE_VERSION:
				value = 10;
				break;
			case MIDDLEWARE:
				value = 11;
				break;
			case MIDDLEWARE_VERSION:
				value = 12;
				break;
			case CA_SYSTEM:
				value = 13;
				break;
			case EDID_INFORMATION:
				value = 14;
				break;
			case CONFIGURATION_SET_FROM:
				value = 15;
				break;
			case DISK_SIZE:
				value = 16;
				break;
			case WAN_LINK_SPEED:
				value = 17;
				break;
			case WLAN_CHANNEL:
				value = 18;
				break;
			case WLAN_BANDWIDTH:
				value = 19;
				break;
			case WLAN_CHANNEL_BANDWIDTH:
				value = 20;
				break;
			case STB_EXTERNAL_ID:
				value = 21;
				break;
			case LOCATION_DESCRIPTION:
				value = 22;
				break;
			case SMARTCARD_ID:
				value = 23;
				break;
			case CA_PAIRING_ID:
				value = 24;
				break;
			case CA_ENTITLEMENT:
				value = 25;
				break;
			case PARENTAL_CONTROL_PARAMETERS:
				value = 26;
				break;
			case USER_PIN_CODE:
				value = 27;
				break;
			case SERVICE_GROUP:
				value = 28;
				break;
			case USER_ACCOUNT_ID:
				value = 29;
				break;
			case DEVICE_TYPE:
				value = 30;
				break;
			// DEVICE_ID skips 31 and returns 32.
			case DEVICE_ID:
				value = 32;
				break;
		}

		return value;
	}

	/**
	 * Measurement codes are sparse: CPU_USAGE is 5, FREE_MEMORY is 11, and the remaining cases
	 * fill 91 to 102 and 106 to 121. A code therefore cannot be derived from a constant's position
	 * in the switch.
	 */
	public static int getMeasurementValue(Definitions.Measurement measurement) {
		int value = -1;

		switch (measurement) {
			case CPU_USAGE:
				value = 5;
				break;
			case FREE_MEMORY:
				value = 11;
				break;
			case DS_NR_OF_CONTENT_PROFILE_BITRATE_DOWN_CHANGES:
				value = 91;
				break;
			case DS_NR_OF_CONTENT_PROFILE_BITRATE_UP_CHANGES:
				value = 92;
				break;
			case DS_NR_OF_SEGMENTS_REQUESTED:
				value = 93;
				break;
			case DS_NR_OF_SEGMENTS_RECEIVED:
				value = 94;
				break;
			case DS_NR_OF_SEGMENT_TIMEOUTS:
				value = 95;
				break;
			case DS_NR_OF_SEGMENT_FAILURES:
				value = 96;
				break;
			case DS_NR_OF_SEGMENT_UNDERRUNS:
				value = 97;
				break;
			case DS_SEGMENT_READ_BITRATE:
				value = 98;
				break;
			case DS_SEGMENT_PROFILE_BITRATE:
				value = 99;
				break;
			case DS_SEGMENT_NR_READ_BITRATE_BELOW_PROFILE:
				value = 100;
				break;
			case DS_SEGMENTS_TOTAL_TIME:
				value = 101;
				break;
			case DS_NR_OF_SEGMENT_BUFFER_LEVEL:
				value = 102;
				break;
			// After DS_NR_OF_SEGMENT_BUFFER_LEVEL at 102, the codes resume at 106; no case returns
			// 103 to 105.
			case APPLICATION_STARTUP_TIME:
				value = 106;
				break;
			case BYTES_RECEIVED:
				value = 107;
				break;
			case NR_OF_FRAMES_ENCODED:
				value = 108;
				break;
			case NR_OF_FRAMES_DROPPED:
				value = 109;
				break;
			case WLAN_SIGNAL_STRENGTH:
				value = 110;
				break;
			case WLAN_SIGNAL_STRENGTH_DBMV:
				value = 111;
				break;
			case WLAN_PER:
				value = 112;
				break;
			case WLAN_SNR:
				value = 113;
				break;
			case MOBILE_SIGNAL_STRENGTH:
				value = 114;
				break;
			case MOBILE_SIGNAL_STRENGTH_DBMV:
				value = 115;
				break;
			case MOBILE_SNR:
				value = 116;
				break;
			case DS_NR_OF_REQUESTS:
				value = 117;
				break;
			case DS_NR_OF_REQUEST_ERRORS:
				value = 118;
				break;
			case DS_SEGMENT_PROFILE_NR:
				value = 119;
				break;
			case DS_SEGMENT_SOURCE_IP:
				value = 120;
				break;
			case DS_MANIFEST_SOURCE_IP:
				value = 121;
				break;
		}

		return value;
	}

}
