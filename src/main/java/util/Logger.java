/*
 * Routes warning messages to a java.util.logging logger named crypto.aessiv, through a class that
 * cannot be instantiated.
 */
package util;

/** Warnings of the AES-SIV key type, through java.util.logging. */
public final class Logger {
  private static final java.util.logging.Logger LOG =
      java.util.logging.Logger.getLogger("crypto.aessiv");

  private Logger() {}

  public static void warn(String message) {
    LOG.warning(message);
  }
}
