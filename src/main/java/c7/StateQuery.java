/*
 * No-argument action on RecordEngine's recorder, picked by kind: call e(), report whether a
 * recording is active or paused, read current and peak amplitude, or pause the current session.
 * Each kind other than 0 reads recorder.e, so a null session yields false, the -160.0 amplitude
 * pair, or no action.
 */
package c7;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

public final class StateQuery implements g9.a_2 {
    // Selects which recorder query or action this instance performs.
    public final int kind;
    public final RecordEngine owner;

    public StateQuery(RecordEngine recordEngine, int kind) {
        this.kind = kind;
        this.owner = recordEngine;
    }

    @Override
    public final Object b() {
        boolean z = false;
        switch (this.kind) {
            case 0:
                this.owner.recorder.e();
                return Unit.INSTANCE;
            case 1:
                k7.g_2 recordSession = this.owner.recorder.e;
                if (recordSession != null) {
                    j7.d state = recordSession.c;
                    // z equals state != null && state != STOP, so a missing state counts as not
                    // recording.
                    z = (!(state != null && state != j7.d.STOP)) == false;
                }
                return Boolean.valueOf(z);
            case 2:
                k7.g_2 pausedSession = this.owner.recorder.e;
                return (pausedSession != null ? pausedSession.c : null) == j7.d.PAUSE;
            case 3:
                k7.g_2 recordSession2 = this.owner.recorder.e;
                // The -160.0 pair is returned for both current and max when there is no session or
                // it has stopped.
                Double silence = Double.valueOf(-160.0d);
                k7.a_2 amplitude = new k7.a_2(silence, silence);
                if (recordSession2 != null) {
                    j7.d state2 = recordSession2.c;
                    k7.g_2 recordSession3 = state2 != j7.d.STOP ? recordSession2 : null;
                    if (recordSession3 != null) {
                        double c = recordSession3.a.c();
                        // d_2 keeps the highest level seen across calls; for d_2 = -20.0 and c =
                        // -30.0, max stays -20.0 while current is -30.0.
                        recordSession3.d_2 = Math.max(recordSession3.d_2, c);
                        amplitude = new k7.a_2(Double.valueOf(c), Double.valueOf(recordSession3.d_2));
                    }
                }
                return MapsKt.hashMapOf(new Pair("current", amplitude.a), new Pair("max", amplitude.b));
            default:
                k7.h_2 recordController = this.owner.recorder;
                k7.g_2 recordSession4 = recordController.e;
                if (recordSession4 != null) {
                    int ordinal = recordSession4.c.ordinal();
                    // Ordinal 0 pauses unconditionally, ordinal 1 pauses only when session.a.b()
                    // is true, ordinal 2 does nothing, and any other ordinal throws; each pause
                    // first passes session.b to recordController.a.G.
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            if (recordSession4.a.b()) {
                                recordController.a.G(recordSession4.b);
                                recordController.d(recordSession4, j7.d.PAUSE);
                            }
                        } else if (ordinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                    } else {
                        recordController.a.G(recordSession4.b);
                        recordController.d(recordSession4, j7.d.PAUSE);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
