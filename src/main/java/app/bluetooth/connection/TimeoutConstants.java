/*
 * Computes one timeout in milliseconds when the class loads and exposes it as timeoutMillis next
 * to a single instance.
 */
package app.bluetooth.connection;

import java.util.Iterator;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;

public final class TimeoutConstants {
    public static final TimeoutConstants INSTANCE;
    public static final long timeoutMillis;

    static {
        INSTANCE = new TimeoutConstants();
        // Sum of the doubling delays (1000 ms << attempt) plus a fixed 65 s
        Iterator iterator = RangesKt.until(0, 3).iterator();
        long timeoutMillis2 = 0L;
        while (iterator.hasNext()) {
            int attempt = ((IntIterator) iterator).nextInt();
            timeoutMillis2 += 1000L << attempt;
        }
        // Attempts 0, 1 and 2 add 1000 + 2000 + 4000 = 7000 ms, so timeoutMillis is 72000 ms.
        timeoutMillis = timeoutMillis2 + 65000L;
    }
}
