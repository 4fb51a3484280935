/*
 * Immutable value holding a token, a connection id and a device address, compared and hashed on
 * all three fields together.
 */
package app.bluetooth.connection;

public final class ConnectionRequest {
    public final long token;

    public final long connectionId;

    public final String address;

    public ConnectionRequest(long token, long connectionId, String address) {
        this.token = token;
        this.connectionId = connectionId;
        this.address = address;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two requests are equal only when the other object is also a ConnectionRequest and its
        // token, connection id and address all match.
        if (this != obj) {
            return (obj instanceof ConnectionRequest) && this.token == ((ConnectionRequest) obj).token && this.connectionId == ((ConnectionRequest) obj).connectionId && this.address.equals(((ConnectionRequest) obj).address);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is built by multiplying by 31 and adding each field in turn; for example, token
        // 1, connectionId 2 and address "a" give (2 + 1·31)·31 + 97 = 1120.
        return this.address.hashCode() + ((Long.hashCode(this.connectionId) + (Long.hashCode(this.token) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Request(token=" + this.token + ", connectionId=" + this.connectionId + ", address=" + this.address + ")";
    }
}
