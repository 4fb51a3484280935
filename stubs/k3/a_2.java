// Stand-in for androidx.window's WindowBackend (not served; R8 name): b registers a listener for an
// activity's window layout, which is told the current layout at once (a plain window: no display
// features); c unregisters it.
package k3;

import android.app.Activity;

import androidx.window.layout.WindowLayoutInfo;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class a_2 {
    public final Map<Consumer<Object>, Activity> listeners = new ConcurrentHashMap<>();

    public void b(Activity activity, Executor executor, Consumer<Object> listener) {
        listeners.put(listener, activity);
        // Always reports no display features; the library's backend reports the device's real
        // ones, such as folds.
        executor.execute(() -> listener.accept(new WindowLayoutInfo(Collections.emptyList())));
    }

    public void c(Consumer<Object> listener) {
        listeners.remove(listener);
    }
}
