// Stand-in for the record plugin's environment event FocusRegained (R8 name e7.h_2; a = the instance).
package e7;

public final class h_2 extends i_2 {
    public static final h_2 a = new h_2();

    private h_2() {
    }
}
