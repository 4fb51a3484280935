// Stand-in for the record plugin's CaptureEvent.Failed (R8 name l7.c_2): a = the cause.
package l7;

public final class c_2 extends d {
    public final Throwable a;

    public c_2(Throwable cause) {
        this.a = cause;
    }
}
