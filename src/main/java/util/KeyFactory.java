/*
 * Builds the DeterministicAead for one key as a Tink primitive constructor, choosing its path in
 * constructPrimitive by kind. The AesSivKey path rebuilds the key as Tink's own AesSivKey so that
 * Tink's AesSiv does the encryption.
 */
package util;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.daead.internal.LegacyFullDeterministicAead;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.PrimitiveConstructor.PrimitiveConstructionFunction;
import com.google.crypto.tink.subtle.AesSiv;

import crypto.aessiv.AesSivConstants;
import crypto.aessiv.AesSivKey;
import crypto.aessiv.AesSivParameters;
import crypto.aessiv.Variant;

import java.security.GeneralSecurityException;

/**
 * Turns a key into its DeterministicAead. Kind 18 takes the project's AesSivKey (refusing key
 * sizes other than 64 bytes); kind 19 takes a key Tink holds only as its proto form.
 */
public final class KeyFactory<K extends Key>
    implements PrimitiveConstructionFunction<K, DeterministicAead> {
  private final int kind;

  public KeyFactory(int kind) {
    this.kind = kind;
  }

  @Override
  public DeterministicAead constructPrimitive(K key) throws GeneralSecurityException {
    // Any kind other than 19 takes the AesSivKey path, so a key of another class throws
    // ClassCastException there.
    if (kind == 19) {
      return LegacyFullDeterministicAead.create((LegacyProtoKey) key);
    }
    AesSivKey aesSivKey = (AesSivKey) key;
    AesSivParameters parameters = aesSivKey.getParameters();
    // The size is checked first, so a bad size fails before any Tink object is built.
    AesSivConstants.validateKeySize(parameters);
    // Tink's AES-SIV does the work: it takes Tink's own key, which gives the same output prefix.
    com.google.crypto.tink.daead.AesSivParameters tinkParameters =
        com.google.crypto.tink.daead.AesSivParameters.builder()
            .setKeySizeBytes(parameters.keySize)
            .setVariant(parameters.variant == Variant.TINK
                ? com.google.crypto.tink.daead.AesSivParameters.Variant.TINK
                : com.google.crypto.tink.daead.AesSivParameters.Variant.NO_PREFIX)
            .build();
    // The key bytes are handed over as the same SecretBytes object, with the ID requirement
    // unchanged. The variant mapping above turns TINK into Tink's TINK and NO_PREFIX into Tink's
    // NO_PREFIX.
    return AesSiv.create(com.google.crypto.tink.daead.AesSivKey.builder()
        .setParameters(tinkParameters)
        .setKeyBytes(aesSivKey.primitiveFactory)
        .setIdRequirement(aesSivKey.idRequirement)
        .build());
  }

  /** Refuses a keyset that carries monitoring annotations: this wrapper has no monitoring. */
  public static void fail() throws GeneralSecurityException {
    // Always throws, so a monitored keyset never gets a primitive from here.
    throw new GeneralSecurityException("Monitored AES-SIV keysets are not supported");
  }
}
