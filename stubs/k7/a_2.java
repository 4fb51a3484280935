// Stand-in for the record plugin's Amplitude (R8 name k7.a_2): a = current, b = max, in dBFS.
package k7;

public final class a_2 {
    public final Double a;
    public final Double b;

    public a_2(Double current, Double max) {
        this.a = current;
        this.b = max;
    }
}
