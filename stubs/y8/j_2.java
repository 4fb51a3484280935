// Stands for kotlin.collections.CollectionsKt (listOf) under its R8 name; hands on to CollectionsKt.listOf.
package y8;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class j_2 {
    private j_2() {
    }

    @SafeVarargs
    public static <T> List<T> A(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
