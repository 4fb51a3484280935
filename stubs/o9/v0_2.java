// Stands for kotlinx.coroutines' JobNode under its R8 name (l = invoke): a completion handler,
// handed on to the Function1 given here.
package o9;

public final class v0_2 {
    private final g9.l_2 handler;

    public v0_2(g9.l_2 handler) {
        this.handler = handler;
    }

    public void l(Throwable cause) {
        handler.a(cause);
    }
}
