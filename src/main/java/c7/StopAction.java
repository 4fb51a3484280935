/*
 * Two-stage stop for a RecordEngine, chosen by which constructor is used: (owner, callback) builds
 * the starting stage and (callback, owner) the finishing stage, so swapping the argument order
 * changes behavior. The starting stage calls recorder.b(false, ...) with a chain that runs N() and
 * then a finishing StopAction; the finishing stage reports success to a non-null result and quits
 * the record thread.
 */
package c7;

import android.support.v4.media.session.v;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;

public final class StopAction implements g9.a_2 {
    // 0 completes the stop, 1 starts it.
    public final int kind;
    public final MethodChannel.Result callback;
    public final RecordEngine owner;

    public StopAction(RecordEngine owner, MethodChannel.Result callback) {
        this.kind = 1;
        this.owner = owner;
        this.callback = callback;
    }

    public StopAction(MethodChannel.Result callback, RecordEngine owner) {
        this.kind = 0;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final Object b() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        RecordEngine recordEngine = this.owner;
        MethodChannel.Result result = this.callback;
        switch (i) {
            case 0:
                if (result != null) {
                    result.success(null);
                }
                // quitSafely runs after the reply, ending the RecordThread once already-due queued
                // messages are handled.
                recordEngine.recordThread.thread.quitSafely();
                return unit;
            default:
                try {
                    k7.h_2 recordController = recordEngine.recorder;
                    StopAction finish = new StopAction(result, recordEngine);
                    recordController.getClass();
                    DispatchFunction dispatchFunction = new DispatchFunction(1, finish);
                    try {
                        recordController.b(false, new CallbackFunction(1, recordController, dispatchFunction));
                    } catch (Throwable th) {
                        ((v) recordController.a.d_2).N();
                        throw th;
                    }
                } catch (Exception e) {
                    if (result != null) {
                        RecordEngine.reportError(result, e);
                    }
                    recordEngine.recordThread.thread.quitSafely();
                }
                return unit;
        }
    }
}
