/*
 * Pairs the store's data b with the version passed to VersionedState.
 */
package state;

/** A state of the preferences store that holds its data (DataStore's Data): b = the value. */
public final class ReadyState extends VersionedState {
    public final Object b;

    public ReadyState(Object b, int version) {
        super(version);
        this.b = b;
    }
}
