// Stands for kotlin.Pair under its R8 name (kotlin.Pair is final); y8.r_2 hands its pairs on to kotlin.Pair.
package x8;

public final class b_2 {
    public final Object first;
    public final Object second;

    public b_2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
