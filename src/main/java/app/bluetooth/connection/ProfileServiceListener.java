/*
 * Receives profile proxy callbacks for MicrophoneService. A new proxy is stored on the service, or
 * a cleared one is removed, and then updateA2dpState() is called. A proxy that arrives after the
 * service instance has been replaced is closed instead of stored.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import com.zennonor.app.MicrophoneService;

public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    public final MicrophoneService service;

    public ProfileServiceListener(MicrophoneService microphoneService) {
        this.service = microphoneService;
    }

    @Override
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        // Dereferences the profile so a null proxy fails here, before any state is touched.
        bluetoothProfile.getClass();
        MicrophoneService microphoneService = this.service;
        // A proxy arriving for a stale service instance is released again
        if (MicrophoneService.instance != microphoneService) {
            // Without an adapter the stale proxy cannot be closed and is just dropped.
            BluetoothAdapter bluetoothAdapter = microphoneService.bluetoothAdapter;
            if (bluetoothAdapter != null) {
                bluetoothAdapter.closeProfileProxy(i, bluetoothProfile);
                return;
            }
            return;
        }
        microphoneService.a2dpProfile = bluetoothProfile;
        microphoneService.updateA2dpState();
    }

    @Override
    public final void onServiceDisconnected(int i) {
        MicrophoneService microphoneService = this.service;
        // Unlike connect, a disconnect clears the proxy without checking whether this service is
        // still the current instance.
        microphoneService.a2dpProfile = null;
        microphoneService.updateA2dpState();
    }
}
