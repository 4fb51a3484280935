// Stands for kotlin.collections.CollectionsKt (listOf of one element) under its R8 name; hands on to CollectionsKt.listOf.
package a;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class a_2 {
    private a_2() {
    }

    public static <T> List<T> s(T element) {
        return CollectionsKt.listOf(element);
    }
}
