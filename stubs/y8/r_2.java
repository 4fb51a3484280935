// Stands for kotlin.collections.MapsKt under its R8 name; hands on to MapsKt.mapOf and MapsKt.hashMapOf.
package y8;

import java.util.HashMap;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class r_2 {
    private r_2() {
    }

    public static Map<Object, Object> l(x8.b_2... pairs) {
        return MapsKt.mapOf(toPairs(pairs));
    }

    public static HashMap<Object, Object> g(x8.b_2[] pairs) {
        return MapsKt.hashMapOf(toPairs(pairs));
    }

    @SuppressWarnings("unchecked")
    private static Pair<Object, Object>[] toPairs(x8.b_2[] pairs) {
        Pair<Object, Object>[] out = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            out[i] = new Pair<>(pairs[i].first, pairs[i].second);
        }
        return out;
    }
}
