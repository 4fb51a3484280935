/*
 * Callback adapter that calls RecordEngine's recorder.b with a supplied callback: kind 0 calls
 * b(false, callback) directly, and other kinds call b(true, ...) with a CallbackFunction that runs
 * N() on the controller's d_2 before forwarding the message.
 */
package c7;

import android.support.v4.media.session.v;
import kotlin.Unit;

public final class MethodAdapter implements g9.l_2 {
    // Selects which recorder call this instance performs.
    public final int kind;
    public final RecordEngine owner;

    public MethodAdapter(RecordEngine owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object a(Object obj) {
        int i = this.kind;
        g9.l_2 callback = (g9.l_2) obj;
        switch (i) {
            case 0:
                callback.getClass();
                k7.h_2 recordController = this.owner.recorder;
                recordController.getClass();
                recordController.b(false, callback);
                return Unit.INSTANCE;
            default:
                callback.getClass();
                k7.h_2 recordController2 = this.owner.recorder;
                recordController2.getClass();
                try {
                    recordController2.b(true, new CallbackFunction(1, recordController2, callback));
                } catch (Throwable th) {
                    ((v) recordController2.a.d_2).N();
                    throw th;
                }
                return Unit.INSTANCE;
        }
    }
}
