/*
 * Builds the 64-byte TINK-variant parameters once at class load; any builder exception becomes a
 * TinkBugException, which fails class initialization.
 */
package crypto.aessiv;

import com.google.crypto.tink.internal.TinkBugException;

/** Default AES-SIV parameters: a 64-byte key with the TINK variant. */
public abstract class AesSivDefaults {
  public static final AesSivParameters defaultParameters;
  static {
    AesSivParameters parameters;
    try {
      AesSivParameters.Builder builder = AesSivParameters.builder();
      builder.b(64);
      builder.b = Variant.TINK;
      parameters = builder.a();
    } catch (Exception e) {
      throw new TinkBugException(e);
    }
    defaultParameters = parameters;
  }
}
