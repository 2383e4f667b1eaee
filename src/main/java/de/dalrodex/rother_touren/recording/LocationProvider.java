/*
 * Contract for a location source with init, connect and disconnect steps, each handed a
 * RecordingForegroundService2.
 */
package de.dalrodex.rother_touren.recording;

interface LocationProvider
{
    public void init(final RecordingForegroundService2 sender);

    public void connect(final RecordingForegroundService2 sender);

    public void disconnect(final RecordingForegroundService2 sender);
}
