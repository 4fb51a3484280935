// Stands for kotlin.collections.CollectionsKt (toList) under its R8 name; hands on to CollectionsKt.toList.
package y8;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class i_2 {
    private i_2() {
    }

    public static <T> List<T> J(Iterable<? extends T> iterable) {
        return CollectionsKt.toList(iterable);
    }
}
