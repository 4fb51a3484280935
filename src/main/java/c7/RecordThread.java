/*
 * Owns one started HandlerThread named com.llfbandit.record and a Handler on its looper; post
 * queues actions there, so they run one at a time in posting order.
 */
package c7;

import android.os.Handler;
import android.os.HandlerThread;

public final class RecordThread {
    public final Handler handler;
    public final HandlerThread thread;

    public RecordThread() {
        HandlerThread handlerThread = new HandlerThread("com.llfbandit.record");
        handlerThread.start();
        this.thread = handlerThread;
        this.handler = new Handler(this.thread.getLooper());
    }

    public final void post(g9.a_2 action) {
        action.getClass();
        this.handler.post(new ActionRunnable(action, 0));
    }
}
