/*
 * Example: "" and " \t" are blank; " a " is not.
 */
package strings;

import kotlin.text.StringsKt;

/** Kotlin's isBlank: empty or only whitespace. */
public final class BlankChecker {
    private BlankChecker() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
