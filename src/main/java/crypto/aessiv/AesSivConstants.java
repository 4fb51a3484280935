package crypto.aessiv;

import c6.k_2;
import c6.y_2;

import h6.f0;
import h6.w0_2;

import java.security.InvalidAlgorithmParameterException;

import util.Formatting;
import util.KeyFactory;

/** Class declaring constants for AES-SIV. */
public abstract class AesSivConstants {

  public static final y_2 keySerializer =
      new y_2(AesSivKey.class, t5.b_2.class, new KeyFactory(18));

  static {
    // Static initializers run in textual order, so this call runs after keySerializer is assigned
    // and before the fields below.
    f0.E();
  }

  public static final c6.f_2 keyTypeInfo =
      new c6.f_2(
          "type.googleapis.com/google.crypto.tink.AesSivKey",
          t5.b_2.class,
          w0_2.SYMMETRIC);

  public static final u5.f_2 keyParser =
      new u5.f_2();

  public static void validateKeySize(AesSivParameters parameters)
      throws InvalidAlgorithmParameterException {
    // Only 64-byte keys pass. For example, a size of 32 fails with "invalid key size: 32. Valid
    // keys must have 64 bytes."
    if (parameters.keySize != 64) {
      throw new InvalidAlgorithmParameterException(Formatting.appendSized(new StringBuilder(
          "invalid key size: "), parameters.keySize, ". Valid keys must have 64 bytes."));
    }
  }

  public static final k_2 keyFormatter =
      new k_2(12);
}
