package common;

/**
 * Kotlin's error(message): warn stands where a throw was, so it throws IllegalStateException with
 * the message, and a failed check stops its caller like the checks beside it.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void warn(String message) {
        throw new IllegalStateException(message);
    }
}
