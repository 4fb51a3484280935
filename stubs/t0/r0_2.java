// Stand-in for Media3's MediaPeriodQueue (R8 name t0.r0_2): c = its analytics collector.
package t0;

public final class r0_2 {
    public final u0.d c;

    public r0_2(u0.d collector) {
        this.c = collector;
    }
}
