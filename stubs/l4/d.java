// Stands for kotlin.io.CloseableKt (closeFinally) under its R8 name; hands on to CloseableKt.closeFinally.
package l4;

import java.io.Closeable;
import kotlin.io.CloseableKt;

public final class d {
    private d() {
    }

    public static void m(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
