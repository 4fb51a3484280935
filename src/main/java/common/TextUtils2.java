/*
 * Gives Java code Kotlin's substringAfterLast: ("a/b", '/', x) gives "b", and a text with no '/'
 * gives x.
 */
package common;

import kotlin.text.StringsKt;

/** String helpers, as Kotlin's text functions. */
public final class TextUtils2 {
    private TextUtils2() {
    }

    public static String substringAfterLast(String text, char delimiter, String missing) {
        return StringsKt.substringAfterLast(text, delimiter, missing);
    }
}
