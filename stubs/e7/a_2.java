// Stand-in for a webview_flutter_android lambda class merged by R8 (e7.a_2). Kind 6, the only one
// used, is the reply callback that ignores the reply.
package e7;

public final class a_2 implements g9.l_2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object a(Object reply) {
        return null;
    }
}
