// Stand-in for the record plugin's PCM engine Stop message (R8 name l7.k_2): a = delete, b = done.
package l7;

public final class k_2 extends l_2 {
    public final boolean a;
    public final g9.l_2 b;

    public k_2(boolean delete, g9.l_2 done) {
        this.a = delete;
        this.b = done;
    }
}
