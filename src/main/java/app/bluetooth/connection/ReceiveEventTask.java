/*
 * Runnable posted to the main handler by the RFCOMM reader. In mode 0 it delivers a chunk of
 * received bytes to the Flutter event sink. In any other mode it passes a connection exception to
 * MicrophoneService.onConnectionFailed. Both paths first check that the service is active and the
 * posting generation is current, so events from an outdated connection are dropped.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import com.zennonor.app.MicrophoneService;

import java.io.Serializable;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ReceiveEventTask implements Runnable {
    // 0 forwards received bytes, otherwise reports a connection failure
    public final int mode;

    public final MicrophoneService service;

    public final int generation;

    public final BluetoothSocket socket;

    public final Serializable payload;

    public ReceiveEventTask(MicrophoneService microphoneService, int generation, BluetoothSocket bluetoothSocket, Serializable payload, int mode) {
        this.mode = mode;
        this.service = microphoneService;
        this.generation = generation;
        this.socket = bluetoothSocket;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                MicrophoneService microphoneService = this.service;
                int generation = this.generation;
                BluetoothSocket bluetoothSocket = this.socket;
                byte[] data = (byte[]) this.payload;
                // Bytes are delivered only if the generation and the socket both still match,
                // because a newer connection may have replaced this one after the bytes were
                // posted.
                if (microphoneService.active && generation == microphoneService.generation && microphoneService.socket == bluetoothSocket) {
                    ConnectionWatchdog connectionWatchdog = microphoneService.retryState;
                    // Receiving data arms the watchdog; if checkTimeout() then reports true, a
                    // diagnostic records that the stable-connection budget was reset.
                    connectionWatchdog.armed = true;
                    if (connectionWatchdog.checkTimeout()) {
                        microphoneService.reportDiagnostic("stable_connection_budget_reset", "");
                    }
                    // With no event sink attached, the bytes are discarded.
                    io.flutter.plugin.common.EventChannel.EventSink eventSink = MicrophoneService.eventSink;
                    if (eventSink != null) {
                        // The event map holds "event" = "bytes", the copied data and the service's
                        // current connection id.
                        eventSink.success(MapsKt.mapOf(new Pair("event", "bytes"), new Pair("bytes", data), new Pair("connectionId", microphoneService.connectionId)));
                        return;
                    }
                    return;
                }
                return;
            default:
                MicrophoneService microphoneService2 = this.service;
                int generation2 = this.generation;
                BluetoothSocket bluetoothSocket2 = this.socket;
                Exception exc = (Exception) this.payload;
                // Failures check only active state and generation, not socket identity; the socket
                // is passed on so onConnectionFailed can compare it.
                if (microphoneService2.active && generation2 == microphoneService2.generation) {
                    microphoneService2.onConnectionFailed(generation2, bluetoothSocket2, exc, true);
                    return;
                }
                return;
        }
    }
}
