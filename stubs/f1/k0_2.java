// Stand-in for Media3's MediaSourceEventListener.EventDispatcher (R8 name f1.k0_2): a = window index,
// b = media period id.
package f1;

/**
 * Holds no listeners; dispatches nothing.
 */
public final class k0_2 {
    public final int a;
    public final e0_2 b;

    public k0_2(int windowIndex, e0_2 mediaPeriodId) {
        this.a = windowIndex;
        this.b = mediaPeriodId;
    }
}
