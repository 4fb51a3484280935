/*
 * Builds an AES-SIV key from bytes the caller supplies rather than from fresh randomness. After
 * the size check it reads keySize bytes from the stream, which moves the stream forward by that
 * much, and it needs a SecretKeyAccess to hold them.
 */
package crypto.aessiv;

import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.internal.MutableKeyDerivationRegistry.InsecureKeyCreator;
import com.google.crypto.tink.internal.Util;

import java.io.InputStream;
import java.security.GeneralSecurityException;

/** Derives AES-SIV keys from the bytes of a stream (for key derivation). */
public final class AesSivKeyDeriver implements InsecureKeyCreator<AesSivParameters> {
  @Override
  public AesSivKey createKeyFromRandomness(AesSivParameters parameters, InputStream stream,
      Integer idRequirement, SecretKeyAccess access) throws GeneralSecurityException {
    AesSivConstants.validateKeySize(parameters);
    return new AesSivKey(parameters, Util.readIntoSecretBytes(stream, parameters.keySize, access),
        parameters.variant.outputPrefix(idRequirement), idRequirement);
  }
}
