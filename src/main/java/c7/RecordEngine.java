/*
 * Builds the recorder around an audio environment that runs on the record thread's handler, and
 * then wires the environment's events back into that recorder. Errors sent to a waiting Dart call
 * go out as a "record" error.
 */
package c7;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

/**
 * The recorder wrapper: one controller whose work runs on its own record thread. Capture engines
 * report from their own threads; a failure is handed to the record thread (DeferredTask kind 0).
 */
public final class RecordEngine {
    public final RecordThread recordThread = new RecordThread();
    public final k7.h_2 recorder;

    public RecordEngine(Context context, g9.l_2 errorSink) {
        k7.AudioEnvironment environment = new k7.AudioEnvironment(context, recordThread.handler);
        this.recorder = new k7.h_2(environment, new CallbackFunction(0, context, this), errorSink,
                new RecordFunction(1, recordThread, RecordThread.class, "post", "post(Lkotlin/jvm/functions/Function0;)V", 0, 0, 1));
        // Set only after the recorder is built: the environment must exist first because the
        // recorder takes it in its constructor.
        environment.onEvent = new RecordFunction(1, recorder, k7.h_2.class, "onEnvironmentEvent",
                "onEnvironmentEvent(Lcom/llfbandit/record/record/recorder/environment/EnvironmentEvent;)V", 0, 0, 0);
    }

    /** Answers a call with the error; the Throwable itself is not sent, as the codec cannot carry it. */
    public static void reportError(MethodChannel.Result result, Throwable error) {
        // Example: an IOException with message "busy" and no cause answers code "record", message
        // "busy" and details null.
        String message = error.getMessage() != null ? error.getMessage() : error.toString();
        result.error("record", message, error.getCause() != null ? error.getCause().toString() : null);
    }

    public final void onCaptureEvent(l7.a_2 source, l7.d event) {
        if (event instanceof l7.c_2) {
            recordThread.handler.post(new DeferredTask(this, source, event, 0));
        }
    }
}
