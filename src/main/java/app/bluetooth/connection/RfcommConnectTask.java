/*
 * Background work for one connection generation of MicrophoneService. Mode 0 opens an RFCOMM
 * socket to the stored address with the service's SPP UUID. It posts a connected event, then loops
 * reading bytes and posting each chunk to the main handler. Any exception, including a closed
 * stream, is posted back as a failure, and the socket is always closed on exit. Any other mode
 * clears the pending reconnect task and calls attemptConnect again for the given generation.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.zennonor.app.MicrophoneService;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class RfcommConnectTask implements Runnable {
    public RfcommConnectTask(final MicrophoneService microphoneService, final int generation, int mode) {
        this.mode = mode;
        this.service = microphoneService;
        this.generation = generation;
    }

    // 0 connects and reads the RFCOMM socket, otherwise retries the connection
    public final int mode;

    public final MicrophoneService service;

    public final int generation;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MicrophoneService microphoneService = this.service;
                int generation = this.generation;
                UUID uuid = MicrophoneService.SPP_UUID;
                BluetoothSocket bluetoothSocket = null;
                try {
                    BluetoothAdapter bluetoothAdapter = microphoneService.bluetoothAdapter;
                    // Missing adapter, disabled Bluetooth or a missing address each raise an
                    // IOException, which reaches the catch below and is reported with a null
                    // socket.
                    if (bluetoothAdapter == null) {
                        throw new IOException("手机不支持蓝牙");
                    }
                    if (!bluetoothAdapter.isEnabled()) {
                        throw new IOException("系统蓝牙已关闭");
                    }
                    String address = microphoneService.address;
                    if (address == null) {
                        throw new IOException("缺少设备地址");
                    }
                    bluetoothSocket = bluetoothAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(MicrophoneService.SPP_UUID);
                    boolean isCurrent;
                    // The generation check and the socket store happen together under the service
                    // lock, so the socket is published only if this attempt is still the current
                    // one.
                    synchronized (microphoneService.lock) {
                        isCurrent = generation == microphoneService.generation;
                        if (isCurrent) {
                            microphoneService.socket = bluetoothSocket;
                        }
                    }
                    if (!isCurrent) {
                        bluetoothSocket.close();
                        return;
                    }
                    // Discovery is cancelled only below API 31 or when BLUETOOTH_SCAN is granted
                    // (checkSelfPermission returns 0).
                    if (Build.VERSION.SDK_INT < 31 || microphoneService.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == 0) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    // connect() blocks until the link is up or throws; only after it returns is
                    // the connected event posted to the main thread.
                    bluetoothSocket.connect();
                    microphoneService.mainHandler.post(new EventRunnable(generation, 0, microphoneService, bluetoothSocket));
                    // The 1024-byte buffer is reused for each read, so each chunk is copied first;
                    // a read of 10 bytes posts a new 10-byte array.
                    byte[] buffer = new byte[1024];
                    // Read until the service stops or a newer connection generation starts
                    while (microphoneService.active && generation == microphoneService.generation) {
                        int read = bluetoothSocket.getInputStream().read(buffer);
                        // A negative count means end of stream, which is turned into an exception
                        // so the normal failure path runs.
                        if (read < 0) {
                            throw new IOException("设备关闭连接");
                        }
                        if (read != 0) {
                            byte[] received = Arrays.copyOf(buffer, read);
                            microphoneService.mainHandler.post(new ReceiveEventTask(microphoneService, generation, bluetoothSocket, received, 0));
                        }
                    }
                } catch (Exception e10) {
                    microphoneService.mainHandler.post(new ReceiveEventTask(microphoneService, generation, bluetoothSocket, e10, 1));
                } finally {
                    // The socket is closed on every exit, including when the loop ends because the
                    // generation changed.
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                        } catch (IOException unused) {
                        }
                    }
                }
                return;
            default:
                MicrophoneService microphoneService2 = this.service;
                int generation2 = this.generation;
                // The reconnect task reference is cleared before attemptConnect runs, so a retry
                // scheduled by that call is not overwritten.
                microphoneService2.reconnectTask = null;
                microphoneService2.attemptConnect(generation2);
                return;
        }
    }
}
