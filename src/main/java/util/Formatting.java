/*
 * Two static helpers for the AES-SIV key type: one joins a size into a message, the other asks
 * Tink whether an algorithm may run now.
 */
package util;

import com.google.crypto.tink.config.internal.TinkFipsUtil.AlgorithmFipsCompatibility;

/** Message building and the FIPS check used by the AES-SIV key type. */
public final class Formatting {
  private Formatting() {}

  /** Appends the size and then the suffix to the builder, and returns the text. */
  public static String appendSized(StringBuilder builder, int size, String suffix) {
    return builder.append(size).append(suffix).toString();
  }

  /**
   * Whether an algorithm of the given FIPS compatibility may be used now. The compatibility counts
   * from 1 in Tink's order: 1 is ALGORITHM_NOT_FIPS, 2 ALGORITHM_REQUIRES_BORINGCRYPTO.
   */
  public static boolean isAvailable(int compatibility) {
    // Example: 2 reads values()[1]. An input of 0, or one past the enum's length, throws
    // ArrayIndexOutOfBoundsException.
    return AlgorithmFipsCompatibility.values()[compatibility - 1].isCompatible();
  }
}
