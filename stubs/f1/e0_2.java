// Stand-in for Media3's MediaSource.MediaPeriodId (R8 name f1.e0_2): the period's uid.
package f1;

public final class e0_2 {
    public final Object periodUid;

    public e0_2(Object periodUid) {
        this.periodUid = periodUid;
    }
}
