// Stand-in for Media3's ExoPlayerImpl (R8 name t0.c0_2): l() = the current timeline; the period it
// plays now is currentPeriod.
package t0;

public final class c0_2 {
    public Object timeline;
    public f1.e0_2 currentPeriod;

    public Object l() {
        return timeline;
    }
}
