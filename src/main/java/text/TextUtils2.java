package text;

import kotlin.text.StringsKt;

/**
 * Kotlin's String.isBlank; hands on to kotlin-stdlib's StringsKt.
 */
public final class TextUtils2 {
    private TextUtils2() {
    }

    public static boolean isBlank(String text) {
        return StringsKt.isBlank(text);
    }
}
