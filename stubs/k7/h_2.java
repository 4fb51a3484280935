// Stand-in for the record plugin's RecorderController (R8 name k7.h_2), with the members its c7
// callers use: a = the audio environment, e = the current session, b = end, c = endSession with
// defaults, d = moveTo, e() = resume. Engine results come back through post (the record thread).
package k7;

public final class h_2 {
    public final AudioEnvironment a;
    public g_2 e;
    public final g9.l_2 engineFactory;
    public final g9.l_2 sink;
    private final g9.l_2 post;

    public h_2(AudioEnvironment environment, g9.l_2 engineFactory, g9.l_2 sink, g9.l_2 post) {
        this.a = environment;
        this.engineFactory = engineFactory;
        this.sink = sink;
        this.post = post;
    }

    /** Ends the current session; done gets the recording's path (null when deleted or none). */
    public void b(boolean delete, g9.l_2 done) {
        g_2 session = e;
        if (session == null) {
            done.a(null);
            return;
        }
        e = null;
        d(session, j7.d.STOP);
        a.G(session.b);
        session.a.stop(delete, path -> post.a((g9.a_2) () -> done.a(path)));
    }

    /** endSession with its defaults: bit 2 of mask leaves the recording (delete = false). */
    public static void c(h_2 controller, g_2 session, boolean delete, Throwable cause, g9.a_2 then, int mask) {
        boolean remove = (mask & 2) == 0 && delete;
        controller.d(session, j7.d.STOP);
        controller.a.G(session.b);
        session.a.stop(remove, path -> controller.post.a((g9.a_2) then));
    }

    public void d(g_2 session, j7.d state) {
        session.c = state;
    }

    public void e() {
        g_2 session = e;
        if (session != null && session.c == j7.d.PAUSE && session.a.resume()) {
            a.acquire(session.b);
            d(session, j7.d.RECORD);
        }
    }
}
