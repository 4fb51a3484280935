// Stand-in for Media3's Timeline.Period (R8 name m0.p0_2).
package m0;

public final class p0_2 {
}
