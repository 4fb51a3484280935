/*
 * Completes a pending APK save on the Flutter result it carries. Kind 0 reports success with no
 * value, and every other kind reports the save_failed error, so each run sends one reply.
 */
package app.bluetooth.connection;

public final class ApkSaveRunnable implements Runnable {
    public final PendingApkSave pending;
    public final int kind;

    public ApkSaveRunnable(PendingApkSave pending, int kind) {
        this.kind = kind;
        this.pending = pending;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                PendingApkSave pendingApkSave = pending;
                pendingApkSave.result.success(null);
                break;
            }
            // Any kind other than 0, negative values included, lands here.
            default: {
                PendingApkSave pendingApkSave = pending;
                pendingApkSave.result.error("save_failed", "Cannot save APK", null);
                break;
            }
        }
    }
}
