/*
 * Tracks which connect request holds the gate at the moment.
 */
package requests;

import app.bluetooth.connection.ConnectionRequest;

/**
 * The connect gate: the one request that may (re)start MicrophoneService. Each connect takes the
 * next counter value as its token.
 */
public final class RequestGate {
    public ConnectionRequest current;
    public long counter;

    // Clears the gate only if it still holds the request with this token.
    public final void release(long token) {
        ConnectionRequest request = current;
        // A late release from an older request leaves a newer one in place: with token 4 holding
        // the gate, release(3) changes nothing.
        if (request != null && request.token == token) {
            current = null;
        }
    }
}
