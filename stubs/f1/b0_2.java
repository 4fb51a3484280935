// Stand-in for Media3's MediaLoadData (R8 name f1.b0_2).
package f1;

public final class b0_2 {
}
