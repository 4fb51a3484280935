// Stand-in for the record plugin's R8-merged Function0 class: kind 7 is
// { sink.onError(cause) } after a failed session has ended.
package c7;

public final class RecorderCallback implements g9.a_2 {
    public final int kind;
    public final k7.h_2 controller;
    public final Throwable cause;

    public RecorderCallback(int kind, k7.h_2 controller, Throwable cause) {
        this.kind = kind;
        this.controller = controller;
        this.cause = cause;
    }

    /**
     * Ignores kind: always acts as kind 7.
     */
    @Override
    public Object b() {
        controller.sink.a(cause);
        return kotlin.Unit.INSTANCE;
    }
}
