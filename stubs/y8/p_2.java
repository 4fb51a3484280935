// Stands for kotlin.collections.EmptyMap under its R8 name; hands on to MapsKt.emptyMap().
package y8;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class p_2 {
    public static final Map<Object, Object> a = MapsKt.emptyMap();

    private p_2() {
    }
}
