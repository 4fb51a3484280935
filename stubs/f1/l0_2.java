// Stand-in for Media3's MediaSourceEventListener (R8 name f1.l0_2): c = onDownstreamFormatChanged.
package f1;

public interface l0_2 {
    void c(int windowIndex, e0_2 mediaPeriodId, b0_2 mediaLoadData);
}
