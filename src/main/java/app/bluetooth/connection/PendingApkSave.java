/*
 * Pairs an APK file with the Flutter result that ApkSaveRunnable later answers, as an immutable
 * value compared by both fields.
 */
package app.bluetooth.connection;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class PendingApkSave {
    public final File apkFile;
    public final MethodChannel.Result result;

    public PendingApkSave(File apkFile, MethodChannel.Result result) {
        this.apkFile = apkFile;
        this.result = result;
    }

    @Override
    public boolean equals(Object presentValue) {
        if (this != presentValue) {
            PendingApkSave other;
            // Equal only to another PendingApkSave whose file and result are both equal. Both
            // fields are dereferenced, so neither may be null.
            if ((presentValue instanceof PendingApkSave) && this.apkFile.equals((other = (PendingApkSave) presentValue).apkFile) && this.result.equals(other.result))
                return true;
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int apkFileHash = apkFile.hashCode();
        int result2 = result.hashCode();
        // Combines the two hashes with the usual 31 multiplier, which keeps it consistent with
        // equals.
        return apkFileHash * 31 + result2;
    }

    @Override
    public String toString() {
        return "PendingApkSave(apk=" + (Object) apkFile + ", result=" + (Object) result + ")";
    }
}
