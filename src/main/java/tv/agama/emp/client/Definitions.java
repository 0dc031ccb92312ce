/*
 * Groups the fixed key and value sets used across the client API into eight nested enums: metadata
 * keys describing the probe and the current playback state, measurement keys, log levels, view
 * states, shutdown kinds, streaming protocols and playlist types. IEMPClient pairs one of these
 * keys with a value in its setters and takes the others as arguments, so callers pick from closed
 * lists instead of free-form strings.
 */
package tv.agama.emp.client;

/**
 * Final and made only of nested enums; it has no fields or methods of its own, so it serves purely
 * as a namespace.
 */
public final class Definitions {

    /**
     * Keys for IEMPClient.setProbeMetadata; any of them may be sent with a String, int or byte[]
     * value, since the overloads place no limit on which key goes with which value type.
     */
    public enum ProbeMetadata {

        STB_MAC,
        STB_IP,
        STB_SERIAL_NUMBER,
        STB_MANUFACTURER,
        STB_MODEL,
        STB_CHIPSET,
        EMPCLIENT_INTEGRATION_VERSION,
        EMPCLIENT_INTEGRATION_BUILDDATE,
        INTEGRATION_SPECIFIC_PROBE_METADATA,
        PLATFORM_VERSION,
        FIRMWARE_VERSION,
        MIDDLEWARE,
        MIDDLEWARE_VERSION,
        CA_SYSTEM,
        EDID_INFORMATION,
        CONFIGURATION_SET_FROM,
        DISK_SIZE,
        WAN_LINK_SPEED,
        WLAN_CHANNEL,
        WLAN_BANDWIDTH,
        WLAN_CHANNEL_BANDWIDTH,
        STB_EXTERNAL_ID,
        LOCATION_DESCRIPTION,
        SMARTCARD_ID,
        CA_PAIRING_ID,
        CA_ENTITLEMENT,
        PARENTAL_CONTROL_PARAMETERS,
        USER_PIN_CODE,
        SERVICE_GROUP,
        USER_ACCOUNT_ID,
        DEVICE_TYPE,
        DEVICE_ID,


    }

    /**
     * Keys for IEMPClient.setStateMetadata, whose overloads accept a String, long or
     * DsPlaylistType value for any key listed here.
     */
    public enum StateMetadata {

        DE_JITTER_BUFFER_SIZE_IN_KILOBYTE,
        CHANNEL_CHANGE_TIME,
        IGMP_JOIN_TIME,
        IGMP_LEAVE_TIME,
        INITIAL_BUFFERING_TIME,
        INITIAL_RANDOM_ACCESS_TIME,
        RTSP_SETUP_TIME,
        RTSP_TEARDOWN_TIME,
        TR135_SEVERE_LOSS_MIN_DISTANCE,
        TUNED_FREQUENCY,
        TUNING_TIME,
        VOD_SETUP_DELAY,
        GENERIC_DESCRIPTION,
        CONTENT_TITLE,
        CONTENT_DESCRIPTION,
        SPECIFIED_DURATION,
        DS_NR_OF_SEGMENT_BUFFERS,
        DS_SEGMENT_BUFFER_SIZE,
        DS_NR_OF_PREBUFFERED_SEGMENTS,
        DS_SEGMENT_PREBUFFER_SIZE,
        NR_OF_REDIRECTS,
        DS_ORIGINATING_SOURCE,
        DS_ORIGINATING_SERVER_MANIFEST,
        DS_ORIGINATING_SERVER_SEGMENT,
        DS_INITIAL_PROFILE,
        DS_NR_OF_CONTENT_PROFILES,
        DS_MANIFEST_FILE,
        HLS_INITIAL_PATPMT,
        DS_PLAYLIST_TYPE,
        DATA_CONNECTION_TYPE,
        IP_NEGOTIATED_BITRATE,
        CONTENT_CA_SYSTEM,
        DS_EXIT_BEFORE_INITIAL_PLAY,
        DS_EXIT_WHILE_STALLED,
        CONTENT_SERVICE_TITLE,
        CONTENT_TYPE,

    }

    /**
     * Keys for IEMPClient.setMeasurement, whose overloads accept a String, double or long value.
     */
    public enum Measurement {

        CPU_USAGE,
        FREE_MEMORY,
        DS_NR_OF_CONTENT_PROFILE_BITRATE_DOWN_CHANGES,
        DS_NR_OF_CONTENT_PROFILE_BITRATE_UP_CHANGES,
        DS_NR_OF_SEGMENTS_REQUESTED,
        DS_NR_OF_SEGMENTS_RECEIVED,
        DS_NR_OF_SEGMENT_TIMEOUTS,
        DS_NR_OF_SEGMENT_FAILURES,
        DS_NR_OF_SEGMENT_UNDERRUNS,
        DS_SEGMENT_READ_BITRATE,
        DS_SEGMENT_PROFILE_BITRATE,
        DS_SEGMENT_NR_READ_BITRATE_BELOW_PROFILE,
        DS_SEGMENTS_TOTAL_TIME,
        DS_NR_OF_SEGMENT_BUFFER_LEVEL,
        APPLICATION_STARTUP_TIME,
        BYTES_RECEIVED,
        NR_OF_FRAMES_ENCODED,
        NR_OF_FRAMES_DROPPED,
        WLAN_SIGNAL_STRENGTH,
        WLAN_SIGNAL_STRENGTH_DBMV,
        WLAN_PER,
        WLAN_SNR,
        MOBILE_SIGNAL_STRENGTH,
        MOBILE_SIGNAL_STRENGTH_DBMV,
        MOBILE_SNR,
        DS_NR_OF_REQUESTS,
        DS_NR_OF_REQUEST_ERRORS,
        DS_SEGMENT_PROFILE_NR,
        DS_SEGMENT_SOURCE_IP,
        DS_MANIFEST_SOURCE_IP,

    }

    /**
     * Declared from FATAL down to INTERNAL; ordinal() follows this order, so inserting or
     * reordering constants shifts every ordinal and breaks any comparison built on them.
     */
    public enum LogLevel {

        FATAL,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        INTERNAL,

    }

    /**
     * Playback states passed to IEMPClient.viewStateChanged and dynamicStreamingSession; FAILED
     * and STALLED sit in the same list as normal playback states.
     */
    public enum ViewStates {

        PAUSED,
        PLAYING,
        FASTFORWARDING,
        REWINDING,
        FAILED,
        INITIAL_BUFFERING,
        STALLED

    }

    /**
     * Argument of IEMPClient.shutdown, telling apart orderly stops, reboots, standby, restarts and
     * abnormal termination.
     */
    public enum ShutdownType {

        NORMAL_SHUTDOWN,
        REBOOT,
        HARD_STANDBY,
        RESTART,
        ABNORMAL_TERMINATION,

    }

    /**
     * Protocol argument of dynamicStreamingSession; UNDEFINED is an explicit constant, so an
     * unknown protocol can be passed without resorting to null.
     */
    public enum DsProtocol {

        UNDEFINED,
        APPLE_HLS,
        MS_SMOOTH,
        ADOBE_HDS,
        MPEG_DASH

    }

    /**
     * Value type for the setStateMetadata overload that takes a playlist type.
     */
    public enum DsPlaylistType {

        EVENT,
        VOD,
        LIVE
  
    }

}
