// Stands for kotlin.collections.CollectionsKt (collectionSizeOrDefault) under its R8 name; hands on to it with the default 10.
package y8;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    private k_2() {
    }

    public static int C(Iterable<?> iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
