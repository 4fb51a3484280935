/*
 * Cancels the armed connect timeout.
 */
package timeout;

import kotlin.jvm.functions.Function0;

/**
 * The connect timeout of MicrophoneService. A timeout task acts only while token still equals the
 * value it was armed with; cancel bumps the token and removes the scheduled task.
 */
public final class TokenHolder {
    // The function that schedules a task: MicrophoneService's TimeoutScheduler.
    public Object scheduler;
    public long token;
    // Removes the scheduled timeout task; null when none is armed.
    public Function0 cancelHandle;

    public final void cancel() {
        // The token is bumped first, so a timeout task that is already running sees a changed
        // token: armed with 5, it finds 6 and does nothing.
        token++;
        Function0 handle = cancelHandle;
        // The handle is cleared before the call, so a second cancel finds null and does not remove
        // the task twice.
        cancelHandle = null;
        if (handle != null) {
            handle.invoke();
        }
    }
}
