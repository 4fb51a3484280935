/*
 * Forwards each microphone-channel call, with its Result, to the static
 * BluetoothMicrophonePlugin.handleMethodCall, which then answers it.
 */
package dispatch;

import app.bluetooth.connection.BluetoothMicrophonePlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The microphone channel's method handler: every call goes to
 * BluetoothMicrophonePlugin.handleMethodCall with the plugin it was made for.
 */
public final class CallDispatcher implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final Object target;

    public CallDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // target is cast on every call, so a target that is not a plugin throws ClassCastException
        // at the first call and not at construction.
        BluetoothMicrophonePlugin.handleMethodCall((BluetoothMicrophonePlugin) target, call, result);
    }
}
