/*
 * Two nulls are equal and null against a value is not; otherwise first.equals(second) decides.
 */
package lang;

import java.util.Objects;

/** Null-safe equality, as Kotlin's == compares. */
public final class ObjectEquality {
    private ObjectEquality() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
