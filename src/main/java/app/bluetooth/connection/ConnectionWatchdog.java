/*
 * Counts attempts and clears them once the reading from ElapsedClock.ELAPSED_REALTIME_CLOCK is at
 * least 15000 past lastSeenMs while armed.
 */
package app.bluetooth.connection;

public final class ConnectionWatchdog {
    public int attempts;
    public Long lastSeenMs;
    public boolean armed;

    // Resets the attempts once 15 seconds have passed since lastSeenMs while armed
    public final boolean checkTimeout() {
        // Example: with lastSeenMs 1000, a reading of 16000 and 3 attempts, the count is reset and
        // the method returns true. With 0 attempts it returns false.
        Long lastSeen = this.lastSeenMs;
        if (lastSeen != null) {
            long lastSeenSnapshot = lastSeen;
            if (armed && ((Number) ElapsedClock.ELAPSED_REALTIME_CLOCK.b()).longValue() - lastSeenSnapshot >= 15000L
                    && attempts != 0) {
                attempts = 0;
                return true;
            }
        }
        return false;
    }
}
