/*
 * Immutable pair of an installation ID and an optional attribution ticket, with value equality
 * over both fields.
 */
package attribution;

import java.util.Objects;

public final class StoredEvidence {
    public final String installationId;
    public final String ticket;

    public StoredEvidence(String installationId, String ticket) {
        this.installationId = installationId;
        this.ticket = ticket;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StoredEvidence)) {
            return false;
        }
        StoredEvidence other = (StoredEvidence) o;
        // installationId is assumed non-null; ticket may be null and is compared null-safely.
        return installationId.equals(other.installationId) && Objects.equals(ticket, other.ticket);
    }

    @Override
    public final int hashCode() {
        // A null ticket contributes 0, keeping the hash consistent with equals.
        return installationId.hashCode() * 31 + (ticket == null ? 0 : ticket.hashCode());
    }

    @Override
    public final String toString() {
        return "StoredEvidence(installationId=" + installationId + ", ticket=" + ticket + ")";
    }
}
