/*
 * Contract for a location source driven by a RecordingForegroundService2, with init, connect and
 * disconnect calls.
 */
package de.dalrodex.library.recording;

interface LocationProvider {

    void init(RecordingForegroundService2 service);

    void connect(RecordingForegroundService2 service);

    void disconnect(RecordingForegroundService2 service);
}
