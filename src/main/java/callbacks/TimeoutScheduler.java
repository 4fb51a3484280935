/*
 * Lets Java code hold MicrophoneService's scheduleTimeout as a plain object and call it later.
 */
package callbacks;

import com.zennonor.app.MicrophoneService;

import kotlin.jvm.functions.Function0;

/**
 * Bound reference to MicrophoneService.scheduleTimeout(long, Function0): schedule hands on to it.
 * The owner, name, signature and flags describe the reference only.
 */
public final class TimeoutScheduler {
    public final Object receiver;

    public TimeoutScheduler(int arity, Object receiver, Class owner, String name, String signature,
            int flags, int extraFlags, int kind) {
        this.receiver = receiver;
    }

    public final Object schedule(long delayMs, Object task) {
        // Both casts happen on each call, so a receiver that is not a MicrophoneService, or a task
        // that is not a Function0, throws ClassCastException.
        return ((MicrophoneService) receiver).scheduleTimeout(delayMs, (Function0) task);
    }
}
