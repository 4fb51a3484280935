/*
 * Turns the outcome of a save into the answer of the waiting Dart call.
 */
package tasks;

import filepicker.FileSaveDelegate;

/**
 * Answers a file save on the main thread: kind 6 posts the saved path to the waiting Dart call,
 * kind 7 the error that ended the save.
 */
public final class MainThreadTask implements Runnable {
    private final int kind;
    private final Object first;
    private final Object second;

    public MainThreadTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        FileSaveDelegate delegate = (FileSaveDelegate) first;
        if (kind == 6) {
            delegate.result.success(second);
        } else {
            delegate.result.error("save_failed", ((Throwable) second).getMessage(), null);
        }
    }
}
