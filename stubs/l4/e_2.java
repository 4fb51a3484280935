// Stands for kotlin.ranges.RangesKt under its R8 name; hands on to RangesKt.coerceAtMost and RangesKt.until.
package l4;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class e_2 {
    private e_2() {
    }

    public static int t(int value, int maximumValue) {
        return RangesKt.coerceAtMost(value, maximumValue);
    }

    // The iterator is a j9.b_2, as the callers cast it to that.
    public static Iterable<Integer> G(int from, int to) {
        final IntRange range = RangesKt.until(from, to);
        return () -> new j9.b_2() {
            private final IntIterator source = range.iterator();

            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public int nextInt() {
                return source.nextInt();
            }
        };
    }
}
