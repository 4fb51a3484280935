/*
 * Fails every waiting write callback at once.
 */
package pending;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

/**
 * Write callbacks waiting for their result, keyed by a token that only grows (lastId). Each is
 * answered once: null for success, else the error text.
 */
public final class PendingCallbacks {
    public LinkedHashMap<Long, Function1> callbacks;
    public long lastId;

    // Removes every waiting callback and answers each with message.
    public final void failAll(String message) {
        // The callbacks are copied and the map cleared before any callback runs, so a callback
        // that registers a new write is not failed along with the old ones. Callbacks run oldest
        // first.
        ArrayList<Function1> waiting = new ArrayList<>(callbacks.values());
        callbacks.clear();
        for (Function1 callback : waiting) {
            callback.invoke(message);
        }
    }
}
