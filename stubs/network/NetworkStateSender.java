// Stand-in for the network-state plugin's sender: sendState hands a network-type code to the
// sender's listener (the Dart-facing side).
package network;

import java.util.function.IntConsumer;

public final class NetworkStateSender {
    private final IntConsumer listener;

    public NetworkStateSender(IntConsumer listener) {
        this.listener = listener;
    }

    public static void sendState(int state, NetworkStateSender sender) {
        sender.listener.accept(state);
    }
}
