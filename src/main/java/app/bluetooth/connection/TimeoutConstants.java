package app.bluetooth.connection;

import java.util.Iterator;

public final class TimeoutConstants {
    public static final TimeoutConstants INSTANCE;
    public static final long timeoutMillis;

    static {
        INSTANCE = new TimeoutConstants();
        // Sum of the doubling delays (1000 ms << attempt) plus a fixed 65 s
        Iterator iterator = l4.e_2.G(0, 3).iterator();
        long timeoutMillis2 = 0L;
        while (iterator.hasNext()) {
            int attempt = ((j9.b_2) iterator).nextInt();
            timeoutMillis2 += 1000L << attempt;
        }
        timeoutMillis = timeoutMillis2 + 65000L;
    }
}
