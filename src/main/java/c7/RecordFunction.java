/*
 * Bound function reference built on h9.h_2, whose b field holds the receiver, that dispatches on
 * kind. Kind 0 reacts to an interruption event on the recorder's current session, kind 1 posts an
 * action to a RecordThread, kind 2 completes a MethodChannel result with the argument, and other
 * kinds pass a Throwable to v0_2.l.
 */
package c7;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import o9.v0_2;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class RecordFunction extends h9.h_2 implements g9.l_2 {
    // Selects which bound function this reference invokes.
    public final int kind;

    public RecordFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    @Override
    public final Object a(Object obj) {
        int i = this.kind;
        Object receiver = this.b;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0: {
                e7.i_2 event = (e7.i_2) obj;
                event.getClass();
                k7.h_2 recordController = (k7.h_2) receiver;
                recordController.getClass();
                k7.g_2 session = recordController.e;
                // With no current session the event is ignored.
                if (session != null) {
                    j7.b_2 interruptionMode = session.b.q;
                    boolean began = event.equals(e7.g_2.a);
                    List actions = CollectionsKt.emptyList();
                    // A began event asks for a pause unless the session's mode is NONE; an h_2
                    // event asks for a resume only under PAUSE_RESUME; any other event type throws
                    // NoWhenBranchMatchedException.
                    if (began) {
                        if (interruptionMode != j7.b_2.NONE) {
                            actions = CollectionsKt.listOf(e7.j_2.Pause);
                        }
                    } else {
                        if (!event.equals(e7.h_2.a)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        if (interruptionMode == j7.b_2.PAUSE_RESUME) {
                            actions = CollectionsKt.listOf(e7.j_2.Resume);
                        }
                    }
                    for (e7.j_2 action : (List<e7.j_2>) actions) {
                        int ordinal = action.ordinal();
                        // Ordinal 1 calls recordController.e(); ordinal 0 pauses only while the
                        // session state is RECORD and session.a.b() returns true, so a session in
                        // any other state is left alone.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                throw new NoWhenBranchMatchedException();
                            }
                            recordController.e();
                            continue;
                        }
                        if (session.c == j7.d.RECORD && session.a.b()) {
                            recordController.d(session, j7.d.PAUSE);
                        }
                    }
                }
                return unit;
            }
            case 1: {
                g9.a_2 action = (g9.a_2) obj;
                action.getClass();
                ((RecordThread) receiver).post(action);
                return unit;
            }
            case 2:
                ((MethodChannel.Result) receiver).success(obj);
                return unit;
            default:
                ((v0_2) receiver).l((Throwable) obj);
                return unit;
        }
    }
}
