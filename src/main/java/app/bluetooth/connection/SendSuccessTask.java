/*
 * Runs on the main handler after a successful socket write and completes the pending callback for
 * that connection id. The callback receives null only if the generation and the socket are still
 * current; otherwise it receives an error message.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import com.zennonor.app.MicrophoneService;

import pending.PendingCallbacks;

import java.util.LinkedHashMap;

public final class SendSuccessTask implements Runnable {
    public final MicrophoneService service;

    public final long connectionId;

    public final int generation;

    public final BluetoothSocket socket;

    public SendSuccessTask(MicrophoneService microphoneService, long connectionId, int generation, BluetoothSocket bluetoothSocket) {
        this.service = microphoneService;
        this.connectionId = connectionId;
        this.generation = generation;
        this.socket = bluetoothSocket;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MicrophoneService microphoneService = this.service;
        long connectionId = this.connectionId;
        int generation = this.generation;
        BluetoothSocket bluetoothSocket = this.socket;
        PendingCallbacks pendingCallbacks = microphoneService.pendingCallbacks;
        // A null result means the send succeeded on the still-current connection
        String error = generation != microphoneService.generation || microphoneService.socket != bluetoothSocket ? "连接已变更" : null;
        // Removing the callback before invoking it means each one fires at most once; if none is
        // registered, nothing happens.
        g9.l_2 function = (g9.l_2) ((LinkedHashMap) pendingCallbacks.callbacks).remove(Long.valueOf(connectionId));
        if (function != null) {
            function.a(error);
        }
    }
}
