/*
 * Names the two AES-SIV output forms and computes each key's prefix, tying the ID requirement to
 * the variant.
 */
package crypto.aessiv;

import com.google.crypto.tink.internal.OutputPrefixUtil;
import com.google.crypto.tink.util.Bytes;

import java.security.GeneralSecurityException;

/** Variant of AES-SIV parameters: whether ciphertexts start with the key's output prefix. */
public enum Variant {
  /** Ciphertexts start with 0x01 and the 4-byte key ID. */
  TINK,
  /** Ciphertexts carry no prefix. */
  NO_PREFIX;

  /** The output prefix of a key of this variant with the given ID requirement. */
  Bytes outputPrefix(Integer idRequirement) throws GeneralSecurityException {
    // TINK needs an ID and NO_PREFIX must have none: TINK with null, or NO_PREFIX with 7, both
    // throw.
    if ((this == TINK) != (idRequirement != null)) {
      throw new GeneralSecurityException(
          "ID requirement " + idRequirement + " does not fit variant " + this);
    }
    return this == TINK
        ? OutputPrefixUtil.getTinkOutputPrefix(idRequirement)
        : OutputPrefixUtil.EMPTY_PREFIX;
  }
}
