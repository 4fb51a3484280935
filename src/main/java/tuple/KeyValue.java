/*
 * Holds two values, first and second, that never change after construction.
 */
package tuple;

/**
 * A pair, as Kotlin's Pair: collections.MapFactory turns pairs into map entries.
 */
public final class KeyValue<A, B> {
    public final A first;
    public final B second;

    public KeyValue(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
