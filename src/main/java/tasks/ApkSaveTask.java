/*
 * Runs the copy on whatever thread it is posted to, and moves the answer to the UI thread.
 */
package tasks;

import app.bluetooth.connection.ResultRunnable;

import com.zennonor.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

/** Copies an update APK into Downloads off the main thread, then answers on the main thread. */
public final class ApkSaveTask implements Runnable {
    public final MainActivity activity;
    public final File apk;
    public final long versionCode;
    public final MethodChannel.Result result;
    public final int kind;

    public ApkSaveTask(MainActivity activity, File apk, long versionCode, MethodChannel.Result result, int kind) {
        this.activity = activity;
        this.apk = apk;
        this.versionCode = versionCode;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        // ResultRunnable kind 1 answers null, kind 0 save_failed.
        int answer;
        try {
            activity.saveApkToDownloads(apk, versionCode);
            answer = 1;
        } catch (Exception e) {
            answer = 0;
        }
        // Flutter results are answered on the main thread, so runOnUiThread is used even for a
        // success.
        activity.runOnUiThread(new ResultRunnable(result, answer));
    }
}
