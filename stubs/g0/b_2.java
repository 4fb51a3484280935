// Stands for an R8-merged lambda class of androidx.window (not served); mode 1 is the awaitClose
// block of windowLayoutInfo's callbackFlow, which unregisters the tracker's layout listener.
package g0;

import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class b_2 implements Function0<Unit> {
    private final j3.b_2 tracker;
    private final Consumer<Object> listener;

    /**
     * Ignores mode: always acts as mode 1.
     */
    public b_2(int mode, j3.b_2 tracker, Consumer<Object> listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public Unit invoke() {
        ((k3.a_2) tracker.b).c(listener);
        return Unit.INSTANCE;
    }
}
