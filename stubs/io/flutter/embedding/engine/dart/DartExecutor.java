// Stand-in for Flutter's DartExecutor. There is no Dart here: whoever plays the Dart side (the
// README's example, the tests) calls invokeMethod, listen and cancel, and reads what native code sent.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    /** Native-to-Dart calls, as "channel method arguments", in the order sent. */
    public final List<String> sent = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void send(String channel, MethodCall call, MethodChannel.Result callback) {
        sent.add(channel + " " + call.method + " " + call.arguments);
        if (callback != null) {
            // Every native-to-Dart call gets notImplemented at once, as Flutter gives only when
            // Dart has no handler for the channel.
            callback.notImplemented();
        }
    }

    /** Dart to native: a method call on a channel; false when nothing answers on it. */
    public boolean invokeMethod(String channel, String method, Object arguments, MethodChannel.Result reply) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            return false;
        }
        ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
        return true;
    }

    /** Dart listens on an event channel; false when nothing streams on it. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink events) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, events);
        return true;
    }

    public boolean cancel(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onCancel(arguments);
        return true;
    }
}
