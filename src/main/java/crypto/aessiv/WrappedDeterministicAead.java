/*
 * Combines the primitives of a keyset. Encryption always uses the primary. Decryption looks up
 * candidate keys in byPrefix by the first bytes of the ciphertext and keeps the first plaintext
 * any candidate yields.
 */
package crypto.aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.internal.OutputPrefixUtil;
import com.google.crypto.tink.util.Bytes;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The DeterministicAead of a whole keyset: encrypts with the primary, and decrypts with the
 * entries whose output prefix starts the ciphertext, then with the entries without a prefix.
 */
public final class WrappedDeterministicAead implements DeterministicAead {
  private final DeterministicAeadWithId primary;
  private final Map<Bytes, List<DeterministicAeadWithId>> byPrefix;

  public WrappedDeterministicAead(
      DeterministicAeadWithId primary, Map<Bytes, List<DeterministicAeadWithId>> byPrefix) {
    this.primary = primary;
    this.byPrefix = byPrefix;
  }

  @Override
  public byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData)
      throws GeneralSecurityException {
    return primary.primitive.encryptDeterministically(plaintext, associatedData);
  }

  @Override
  public byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData)
      throws GeneralSecurityException {
    // A ciphertext shorter than the 5-byte prefix (0x01 plus the 4-byte ID) cannot carry one, so
    // only the unprefixed keys are tried for it.
    if (ciphertext.length >= OutputPrefixUtil.NON_EMPTY_PREFIX_SIZE) {
      byte[] plaintext = tryEach(
          Bytes.copyFrom(ciphertext, 0, OutputPrefixUtil.NON_EMPTY_PREFIX_SIZE),
          ciphertext, associatedData);
      if (plaintext != null) {
        return plaintext;
      }
    }
    // This line is also reached when every prefixed key failed, so a raw ciphertext whose first
    // bytes happen to equal some key's prefix still gets tried with the unprefixed keys.
    byte[] plaintext = tryEach(OutputPrefixUtil.EMPTY_PREFIX, ciphertext, associatedData);
    if (plaintext == null) {
      throw new GeneralSecurityException("decryption failed");
    }
    return plaintext;
  }

  private byte[] tryEach(Bytes prefix, byte[] ciphertext, byte[] associatedData) {
    // A missing prefix gives an empty list. Keys are tried in list order, the first one that
    // decrypts wins, and each failure is dropped.
    for (DeterministicAeadWithId entry :
        byPrefix.getOrDefault(prefix, Collections.emptyList())) {
      try {
        return entry.primitive.decryptDeterministically(ciphertext, associatedData);
      } catch (GeneralSecurityException e) {
        // Not this key; the next one may fit.
      }
    }
    return null;
  }
}
