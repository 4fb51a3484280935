/*
 * Makes a new AES-SIV key for a key manager. The key size is checked first, then exactly keySize
 * random bytes are drawn, and the output prefix comes from the variant and the ID requirement.
 */
package crypto.aessiv;

import com.google.crypto.tink.internal.KeyCreator;
import com.google.crypto.tink.util.SecretBytes;

import java.security.GeneralSecurityException;

/** Creates AES-SIV keys from fresh random bytes. */
public final class AesSivKeyCreator implements KeyCreator<AesSivParameters> {
  @Override
  public AesSivKey createKey(AesSivParameters parameters, Integer idRequirement)
      throws GeneralSecurityException {
    AesSivConstants.validateKeySize(parameters);
    return new AesSivKey(parameters, SecretBytes.randomBytes(parameters.keySize),
        parameters.variant.outputPrefix(idRequirement), idRequirement);
  }
}
