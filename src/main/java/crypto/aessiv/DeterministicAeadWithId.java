/*
 * Pairs an entry's primitive with its key ID; WrappedDeterministicAead keeps lists of these under
 * each output prefix.
 */
package crypto.aessiv;

import com.google.crypto.tink.DeterministicAead;

/** The primitive of one keyset entry together with the entry's key ID. */
public final class DeterministicAeadWithId {
  public final DeterministicAead primitive;
  public final int id;

  public DeterministicAeadWithId(DeterministicAead primitive, int id) {
    this.primitive = primitive;
    this.id = id;
  }
}
