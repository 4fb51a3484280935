// Stands for kotlin.jvm.internal.Intrinsics (areEqual) under its R8 name; hands on to Intrinsics.areEqual.
package h9;

import kotlin.jvm.internal.Intrinsics;

public final class i_2 {
    private i_2() {
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
