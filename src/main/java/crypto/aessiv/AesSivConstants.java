/*
 * Static holders for the AES-SIV components that registration installs: a primitive constructor
 * for AesSivKey, a legacy key manager for the proto key type, and the key deriver and creator.
 * Static fields and blocks initialize in textual order, so the proto class is initialized before
 * the key manager is built. validateKeySize accepts only 64-byte keys.
 */
package crypto.aessiv;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.internal.PrimitiveConstructor;

import com.google.crypto.tink.internal.LegacyKeyManagerImpl;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.KeyManager;

import java.security.InvalidAlgorithmParameterException;

import util.Formatting;
import util.KeyFactory;

/** Class declaring constants for AES-SIV. */
public abstract class AesSivConstants {

  public static final PrimitiveConstructor<AesSivKey, DeterministicAead> keySerializer =
      PrimitiveConstructor.create(new KeyFactory(18), AesSivKey.class, DeterministicAead.class);

  static {
    // Calling a static method forces the proto key class to initialize at this point.
    com.google.crypto.tink.proto.AesSivKey.parser();
  }

  public static final KeyManager<DeterministicAead> keyTypeInfo =
      LegacyKeyManagerImpl.create(
          "type.googleapis.com/google.crypto.tink.AesSivKey",
          DeterministicAead.class,
          KeyMaterialType.SYMMETRIC, com.google.crypto.tink.proto.AesSivKey.parser());

  public static final AesSivKeyDeriver keyParser =
      new AesSivKeyDeriver();

  public static void validateKeySize(AesSivParameters parameters)
      throws InvalidAlgorithmParameterException {
    // Any size other than 64 bytes, such as 32, is refused.
    if (parameters.keySize != 64) {
      throw new InvalidAlgorithmParameterException(Formatting.appendSized(new StringBuilder(
          "invalid key size: "), parameters.keySize, ". Valid keys must have 64 bytes."));
    }
  }

  public static final AesSivKeyCreator keyFormatter =
      new AesSivKeyCreator();
}
