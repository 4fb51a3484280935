// Stand-in for Flutter's BasicMessageChannel: send hands the message to the messenger (a call with
// no method name); the Dart side's answer, or null when nothing answers, reaches the reply.
package io.flutter.plugin.common;

public class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    /** The stand-in has no task queues; taskQueue is accepted and unused. */
    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec, Object taskQueue) {
        // The codec is dropped too: messages travel unencoded.
        this.messenger = messenger;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public void send(T message, Reply<T> callback) {
        messenger.send(name, new MethodCall(null, message), callback == null ? null : new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                callback.reply((T) result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                callback.reply(null);
            }

            @Override
            public void notImplemented() {
                callback.reply(null);
            }
        });
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
