/*
 * Provides one shared instance whose b() returns SystemClock.elapsedRealtime() boxed as a Long;
 * EventRunnable reads it when stamping the connection watchdog.
 */
package app.bluetooth.connection;

import android.os.SystemClock;

public final class ElapsedClock extends h9.h_2 implements g9.a_2 {
    public static final ElapsedClock ELAPSED_REALTIME_CLOCK = new ElapsedClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    public ElapsedClock(int arity, Class cls, String name, String signature, int flags) {
        super(arity, cls, name, signature, flags);
    }

    @Override
    public final Object b() {
        return SystemClock.elapsedRealtime();
    }
}
