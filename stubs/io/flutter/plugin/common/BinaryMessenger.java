// Stand-in for Flutter's BinaryMessenger (the engine is not here). It carries objects, not bytes:
// channels register what answers on them, and native-to-Dart calls are handed to the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers, or with null removes, what answers on a channel: a MethodCallHandler or a StreamHandler. */
    void setMessageHandler(String channel, Object handler);

    /** Native to Dart: a method call sent on a channel; the callback may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
