// Stand-in for a webview_flutter_android Pigeon proxy API (R8 name v8.i_2): a = its registrar.
package v8;

public final class i_2 {
    public final ea.l_2 a;

    public i_2(ea.l_2 registrar) {
        this.a = registrar;
    }
}
