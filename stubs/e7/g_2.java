// Stand-in for the record plugin's environment event FocusLost (R8 name e7.g_2; a = the instance).
package e7;

public final class g_2 extends i_2 {
    public static final g_2 a = new g_2();

    private g_2() {
    }
}
