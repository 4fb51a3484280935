/*
 * Runnable for sending bytes over the RFCOMM socket, with two modes set by the two constructors.
 * In the write mode it checks that the generation and socket are current, writes and flushes the
 * data, and posts a SendSuccessTask to the main handler. If any step throws, it posts a
 * failure-mode WriteTask instead. The failure mode completes the pending callback with the error
 * message and hands the exception to onConnectionFailed.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothSocket;

import com.zennonor.app.MicrophoneService;

import pending.PendingCallbacks;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.UUID;

public final class WriteTask implements Runnable {
    // 0 reports a failed send, 1 writes the payload to the socket
    public final int mode;

    public final MicrophoneService service;

    public final long connectionId;

    public final int generation;

    public final BluetoothSocket socket;

    public final Serializable payload;

    /**
     * Creates the write mode.
     */
    public WriteTask(int generation, MicrophoneService microphoneService, BluetoothSocket bluetoothSocket, byte[] data, long connectionId) {
        this.mode = 1;
        this.generation = generation;
        this.service = microphoneService;
        this.socket = bluetoothSocket;
        this.payload = data;
        this.connectionId = connectionId;
    }

    /**
     * Creates the failure-report mode carrying the exception from a write attempt.
     */
    public WriteTask(MicrophoneService microphoneService, long connectionId, Exception exception, int generation, BluetoothSocket bluetoothSocket) {
        this.mode = 0;
        this.service = microphoneService;
        this.connectionId = connectionId;
        this.payload = exception;
        this.generation = generation;
        this.socket = bluetoothSocket;
    }

    @Override // java.lang.Runnable
    public final void run() {

        switch (this.mode) {
            case 0:
                MicrophoneService microphoneService = this.service;
                long connectionId = this.connectionId;
                Exception exc = (Exception) this.payload;
                int generation = this.generation;
                BluetoothSocket bluetoothSocket = this.socket;
                PendingCallbacks pendingCallbacks = microphoneService.pendingCallbacks;
                // Exceptions without a message fall back to a fixed send-failure text, so the
                // callback always receives a non-null error.
                String message = exc.getMessage();
                if (message == null) {
                    message = "蓝牙发送失败";
                }
                g9.l_2 function = (g9.l_2) ((LinkedHashMap) pendingCallbacks.callbacks).remove(Long.valueOf(connectionId));
                if (function != null) {
                    function.a(message);
                }
                // The connection is torn down after the callback has been answered, whether or not
                // a callback was registered.
                microphoneService.onConnectionFailed(generation, bluetoothSocket, exc, true);
                return;
            default:
                int generation2 = this.generation;
                MicrophoneService microphoneService2 = this.service;
                BluetoothSocket bluetoothSocket2 = this.socket;
                byte[] data = (byte[]) this.payload;
                long connectionId2 = this.connectionId;
                UUID uuid = MicrophoneService.SPP_UUID;
                try {
                    // A changed generation or socket is thrown as an exception, so it follows the
                    // same failure path as a real write error.
                    if (generation2 != microphoneService2.generation || microphoneService2.socket != bluetoothSocket2) {
                        throw new IOException("连接已变更");
                    }
                    bluetoothSocket2.getOutputStream().write(data);
                    bluetoothSocket2.getOutputStream().flush();
                    // Success is re-checked on the main thread by SendSuccessTask, because the
                    // connection may change between the flush and that task running.
                    microphoneService2.mainHandler.post(new SendSuccessTask(microphoneService2, connectionId2, generation2, bluetoothSocket2));
                    return;
                } catch (Exception e) {
                    microphoneService2.mainHandler.post(new WriteTask(microphoneService2, connectionId2, e, generation2, bluetoothSocket2));
                    return;
                }
        }
    }
}
