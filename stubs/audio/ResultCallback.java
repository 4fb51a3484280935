// Stand-in for the sticky-broadcast callback a plugin registers its receiver with: first and
// second say what to read from a broadcast; onResult hands the result to the listener.
package audio;

import java.util.function.Consumer;

public final class ResultCallback {
    public final Object first;
    public final Object second;
    private final Consumer<Object> listener;

    public ResultCallback(Object first, Object second, Consumer<Object> listener) {
        this.first = first;
        this.second = second;
        this.listener = listener;
    }

    public void onResult(Object result) {
        listener.accept(result);
    }
}
