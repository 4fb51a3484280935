/*
 * Turns every audio device change into one event on the microphone event stream: added and removed
 * devices both send the same map, {"event": "audio_devices_changed"}, without the devices
 * themselves. Nothing is sent while MicrophoneService.eventSink is null.
 */
package audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.zennonor.app.MicrophoneService;

import io.flutter.plugin.common.EventChannel;

import java.util.Collections;

/**
 * Registered by BluetoothMicrophonePlugin on the main thread: an added or removed audio device
 * sends an "audio_devices_changed" event, so the Dart side can ask connectedAudioDevices again.
 */
public final class DeviceCallback extends AudioDeviceCallback {
    public final int kind;
    public final Object target;

    public DeviceCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        sendChanged();
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        sendChanged();
    }

    private static void sendChanged() {
        // Read once into a local, so the null check and the call use the same sink even if the
        // static field changes in between.
        EventChannel.EventSink sink = MicrophoneService.eventSink;
        if (sink != null) {
            sink.success(Collections.singletonMap("event", "audio_devices_changed"));
        }
    }
}
