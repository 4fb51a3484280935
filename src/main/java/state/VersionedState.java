/*
 * Gives every store state a fixed version, set once by each subclass.
 */
package state;

/** A state of the preferences store (DataStore's State) with its version. */
public abstract class VersionedState {
    public final int version;

    protected VersionedState(int version) {
        this.version = version;
    }
}
