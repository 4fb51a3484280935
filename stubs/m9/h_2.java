// Stands for kotlin.text.StringsKt (isBlank) under its R8 name; hands on to StringsKt.isBlank.
package m9;

import kotlin.text.StringsKt;

public final class h_2 {
    private h_2() {
    }

    public static boolean I(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
