// Stands for kotlin.collections.EmptyList under its R8 name; hands on to CollectionsKt.emptyList().
package y8;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class o_2 {
    @SuppressWarnings("rawtypes")
    public static final List a = CollectionsKt.emptyList();

    private o_2() {
    }
}
