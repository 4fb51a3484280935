// Stand-in for the record plugin's recording session (R8 name k7.g_2): a = its capture engine,
// b = its config, c = its state, d_2 = the highest amplitude read so far (dBFS).
package k7;

public final class g_2 {
    public final l7.a_2 a;
    public final j7.c_2 b;
    public j7.d c = j7.d.RECORD;
    public double d_2 = -160.0d;

    public g_2(l7.a_2 engine, j7.c_2 config) {
        this.a = engine;
        this.b = config;
    }
}
