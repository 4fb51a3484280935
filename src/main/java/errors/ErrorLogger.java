/*
 * Two throwing helpers. fail throws an unchecked IllegalStateException that callers need not
 * declare; report throws a checked IOException that callers must catch or declare. Neither
 * returns.
 */
package errors;

/** Stands where the code throws: a failed step is reported as a failure, not passed over. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** A failed share: the share is answered as failed with this message. */
    public static void report(String message) throws java.io.IOException {
        throw new java.io.IOException(message);
    }
}
