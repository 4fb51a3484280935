/*
 * Example: ("Mic one", "mic", true) gives true; with false it gives false.
 */
package strings;

import kotlin.text.StringsKt;

/** Kotlin's String.startsWith, with or without case. */
public final class PrefixMatcher {
    private PrefixMatcher() {
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
