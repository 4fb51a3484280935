/*
 * Sorts paired-device maps by their "name" entry, and puts rows whose name is null or absent
 * before the rest.
 */
package common;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders paired-device rows (maps with "name" and "address") by name, as Kotlin's compareBy does:
 * a null name comes first.
 */
public final class PairComparator implements Comparator<Object> {
    public final int kind;

    public PairComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        Comparable a = (Comparable) ((Map) first).get("name");
        Comparable b = (Comparable) ((Map) second).get("name");
        // Identity catches two null names; two distinct but equal names still reach compareTo and
        // give 0.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
