/*
 * Declares the calls a host application makes on the client: setters that attach a String,
 * numeric, byte-array or playlist-type value to an enum key from Definitions, calls that report
 * view-state changes or switch to a streaming, failed or idle session, and calls for external
 * configuration, availability, version text and shutdown. Most methods declare
 * IllegalArgumentException, while dynamicStreamingSession and setExternalConfig also declare
 * AgamaException.
 */
package tv.agama.emp.client;

import tv.agama.emp.client.Definitions.DsPlaylistType;
import tv.agama.emp.client.Definitions.DsProtocol;
import tv.agama.emp.client.Definitions.Measurement;
import tv.agama.emp.client.Definitions.ProbeMetadata;
import tv.agama.emp.client.Definitions.ShutdownType;
import tv.agama.emp.client.Definitions.StateMetadata;
import tv.agama.emp.client.Definitions.ViewStates;
import tv.agama.emp.client.exception.AgamaException;

public interface IEMPClient {

    void setProbeMetadata(ProbeMetadata key, String value) throws IllegalArgumentException;

    void setProbeMetadata(ProbeMetadata key, int value) throws IllegalArgumentException;

    void setProbeMetadata(ProbeMetadata key, byte[] value) throws IllegalArgumentException;

    void setStateMetadata(StateMetadata key, String value) throws IllegalArgumentException;

    /**
     * Same role as the other value overloads despite its parameter being named keyValue.
     */
    void setStateMetadata(StateMetadata key, long keyValue) throws IllegalArgumentException;

    void setStateMetadata(StateMetadata key, DsPlaylistType value) throws IllegalArgumentException;

    void setMeasurement(Measurement key, String value) throws IllegalArgumentException;

    void setMeasurement(Measurement key, double value) throws IllegalArgumentException;

    void setMeasurement(Measurement key, long value) throws IllegalArgumentException;

    void viewStateChanged(ViewStates status) throws IllegalArgumentException;

    void dynamicStreamingSession(String mimeType, DsProtocol protocol, ViewStates viewStates) 
            throws AgamaException, IllegalArgumentException;

    void failedStateSession(String errorMsg) throws IllegalArgumentException;

    /**
     * Declares no exception, unlike the streaming and failed session calls.
     */
    void idleSession();

    void setExternalConfig(String configName) 
            throws AgamaException, IllegalArgumentException;

    void shutdown(ShutdownType shutdown) throws IllegalArgumentException;

    String getVersionInformation();
    
    void setAvailable(boolean available);

    /**
     * Returns an int rather than a boolean, so initialization is reported as a numeric code.
     */
    int isInitialized();

}
