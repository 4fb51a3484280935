/*
 * Hosts the Flutter engine and answers the app-update and floating-lyrics channels through two
 * static handlers that take the activity as an argument. APK requests accept only .apk files
 * directly inside the cache's app-updates folder. Such a file is then either copied to Downloads
 * or passed to the system installer. Overlay requests show, hide, update and query the lyrics
 * overlay, and start or stop FloatingLyricsService to match. pendingSave links saveApkPicker to
 * onActivityResult, so only one picker save runs at a time. The lifecycle callbacks hide the
 * overlay while the activity is visible and tear it down if overlay permission is revoked.
 */
package com.zennonor.app;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;

import tasks.ApkSaveTask;

import c7.DeferredTask;

import lang.ObjectEquality;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import streams.StreamCopier;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import errors.ErrorLogger;

import io.flutter.plugin.common.MethodCall;

import app.bluetooth.connection.BluetoothMicrophonePlugin;
import app.bluetooth.connection.LyricsOverlay;
import app.bluetooth.connection.MethodCallHandler;
import app.bluetooth.connection.PendingApkSave;

import attribution.AttributionPlugin;

import defaults.OverlaySettingsDefaults;

import common.TextUtils2;

public final class MainActivity extends FlutterActivity {
    public static final int DEFAULT_STATE = 0;
    public static final String APK_CHANNEL = "zennonor/app_update";
    public static final String FLOATING_LYRICS_CHANNEL = "zennonor/floating_lyrics";
    public static final String POSTER_CHANNEL = "zennonor/poster";
    /**
     * Holds the same channel as LyricsOverlay.eventSink and stays null until
     * configureFlutterEngine runs. onResume uses it to send "permissionRevoked" to Dart.
     */
    public MethodChannel recordEngine;
    /**
     * onActivityResult uses this code to tell the picker's answer apart from other results, which
     * go to super.
     */
    public final int saveApkRequestCode = 47031;
    /**
     * Non-null from the picker launch until its result arrives. While set, saveApkPicker refuses
     * new saves.
     */
    public PendingApkSave pendingSave;

    /**
     * The result is not answered here: onActivityResult answers it on cancel, otherwise
     * DeferredTask receives it. A launch failure clears pendingSave and rethrows, so
     * handleApkRequest's catch reports "save_failed".
     */
    public final void saveApkPicker(File apk, long version, MethodChannel.Result result) {
        if (pendingSave != null) { result.error("save_failed", "Another APK save is in progress", null); return; }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_TITLE, "Zennonor-v" + version + ".apk");
        // Set before the launch so that onActivityResult always finds it, even if the picker
        // answers quickly.
        pendingSave = new PendingApkSave(apk, result);
        try { startActivityForResult(intent, saveApkRequestCode); } catch (Exception e) { pendingSave = null; throw e; }
    }

    /**
     * From API 29 the image goes through MediaStore into Pictures/Shengban; earlier versions write
     * the file directly and ask the media scanner to index it. If the gallery entry or album
     * cannot be created, ErrorLogger.fail is called and nothing is written.
     */
    public final void saveImageToGallery(byte[] bytes) throws IOException {
        String fileName = "shengban-invitation-" + System.currentTimeMillis() + ".png";
        if (Build.VERSION.SDK_INT >= 29) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Shengban");
            // IS_PENDING 1 hides the new entry from other apps until the bytes are written and the
            // flag is cleared below.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) { ErrorLogger.fail("Cannot create gallery image"); return; }
            try {
                try (OutputStream stream = getContentResolver().openOutputStream(uri)) {
                    if (stream == null) throw new IOException("Cannot write gallery image");
                    stream.write(bytes);
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);
            } catch (Exception error) { getContentResolver().delete(uri, null, null); throw error; }
            return;
        }
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shengban");
        if (!album.exists() && !album.mkdirs()) { ErrorLogger.fail("Cannot create gallery album"); return; }
        File image = new File(album, fileName);
        try (FileOutputStream stream = new FileOutputStream(image)) { stream.write(bytes); }
        // Without the scan, gallery apps would not list the new file until the next full media
        // scan.
        MediaScannerConnection.scanFile(this, new String[] { image.getAbsolutePath() }, new String[] { "image/png" }, null);
    }

    /**
     * Streams the cached APK into Downloads/Zennonor through MediaStore.Downloads, which exists
     * only from API 29. The entry stays pending until the copy finishes.
     */
    public final void saveApkToDownloads(File apk, long version) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Zennonor-v" + version + ".apk");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.android.package-archive");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Zennonor");
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        if (uri == null) { ErrorLogger.fail("Cannot create APK in Downloads"); return; }
        try {
            try (OutputStream stream = getContentResolver().openOutputStream(uri)) {
                if (stream == null) throw new IOException("Cannot write APK in Downloads");
                try (FileInputStream source = new FileInputStream(apk)) { StreamCopier.copy(source, stream); }
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // The publish step must change exactly one row; any other count is treated as a
            // failure, so the catch removes the entry.
            if (getContentResolver().update(uri, values, null, null) != 1) throw new IOException("Cannot publish APK in Downloads");
        } catch (Exception error) { getContentResolver().delete(uri, null, null); throw error; }
    }

    /**
     * Two methods open system screens, two act on a cached APK, and any other method gets
     * notImplemented. Every path answers the result once, except saves, which pass it on to a
     * background task or the picker.
     */
    public static void handleApkRequest(MainActivity act, MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (ObjectEquality.areEqual(method, "openDownloads") || ObjectEquality.areEqual(method, "openAppSettings")) {
            boolean downloads = ObjectEquality.areEqual(method, "openDownloads");
            try {
                Intent intent = downloads
                        ? new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                        : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + act.getPackageName()));
                act.startActivity(intent);
                result.success(null);
            } catch (Exception error) {
                result.error(downloads ? "open_downloads_failed" : "open_settings_failed", downloads ? "Cannot open downloads" : "Cannot open app settings", null);
            }
            return;
        }
        boolean saveOnly;
        try {
            // saveOnly is assigned inside the condition: "saveApkToDownloads" sets it true,
            // "installApk" leaves it false.
            if (!(saveOnly = ObjectEquality.areEqual(method, "saveApkToDownloads")) && !ObjectEquality.areEqual(method, "installApk")) { result.notImplemented(); return; }
            String path = (String)call.argument("path");
            if (path == null) throw new IllegalArgumentException("Missing APK");
            // Canonical paths resolve ".." and symlinks, so the parent check uses the real
            // location. For example, "<cache>/app-updates/../x.apk" becomes "<cache>/x.apk", whose
            // parent is not app-updates, so it is rejected.
            File target = new File(path).getCanonicalFile();
            File updates = new File(act.getCacheDir(), "app-updates").getCanonicalFile();
            // Only .apk files directly inside the app's update cache are accepted.
            if (!ObjectEquality.areEqual(target.getParentFile(), updates) || !target.isFile() || !TextUtils2.substringAfterLast(target.getName(), '.', "").equals("apk")) throw new IllegalArgumentException("Failed requirement.");
            if (saveOnly) {
                Number version = (Number)call.argument("versionCode");
                if (version == null) throw new IllegalArgumentException("Missing version code");
                long versionCode = version.longValue();
                // Only versions 1 through 2100000000 pass; version 42, for instance, gives a
                // display name ending in "-v42.apk".
                if (versionCode <= 0L || versionCode >= 2100000001L) throw new IllegalArgumentException("Failed requirement.");
                // From API 29 the copy runs on a new thread that also answers the result; earlier
                // versions let the user choose a destination through the picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) new Thread(new ApkSaveTask(act, target, versionCode, result, 2)).start();
                else act.saveApkPicker(target, versionCode, result);
                return;
            }
            // Without install permission on API 26+, the settings screen opens and Dart gets
            // "permission_required" so it can retry after the user allows it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !act.getPackageManager().canRequestPackageInstalls()) {
                act.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + act.getPackageName())));
                result.error("permission_required", "Allow installation and retry", null);
                return;
            }
            // getUriForFile throws when no provider matches the authority or the file lies outside
            // its paths; the catch then reports "install_failed".
            Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".app_updates", target);
            // The read grant lets the installer open the content URI without storage permission.
            act.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            result.success(null);
        } catch (Exception error) {
            // The method name is checked again because saveOnly is not definitely assigned inside
            // this catch.
            boolean save = ObjectEquality.areEqual(method, "saveApkToDownloads");
            result.error(save ? "save_failed" : "install_failed", save ? "Cannot save APK" : "Cannot start installer", null);
        }
    }

    /**
     * The first switch handles calls with side effects and lets the query calls through; the
     * second answers the queries. Any exception in either becomes "floating_lyrics_failed" with
     * its message.
     */
    public static void handleOverlayRequest(MainActivity act, MethodCall call, MethodChannel.Result result) {
        Object raw = call.arguments;
        try {
            if (call.method == null) { result.notImplemented(); return; }
            switch (call.method) {
                case "requestPermission":
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) intent.setData(Uri.parse("package:" + act.getPackageName()));
                    // Falls back to the app's details screen when no activity handles the
                    // overlay-permission intent.
                    try { act.startActivity(intent); } catch (ActivityNotFoundException e) { act.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + act.getPackageName()))); }
                    result.success(null);
                    break;
                case "show":
                    // Arguments that are not a map, including null, fall back to
                    // OverlaySettingsDefaults.settings.
                    Map<?, ?> map = raw instanceof Map ? (Map<?, ?>)raw : null;
                    Map config = map == null ? OverlaySettingsDefaults.settings : map;
                    boolean shown = LyricsOverlay.show(act, config);
                    // The service is started only for an overlay that was actually shown. If
                    // starting it fails, the overlay is dismissed and the error is rethrown to the
                    // catch.
                    if (shown) try {
                        Intent service = new Intent(act, FloatingLyricsService.class);
                        // On API 26+, startForegroundService requires the service to call
                        // startForeground, which FloatingLyricsService.onStartCommand does.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) act.startForegroundService(service);
                        else act.startService(service);
                    } catch (Exception error) { LyricsOverlay.dismiss(); throw error; }
                    result.success(shown);
                    break;
                case "hide":
                    LyricsOverlay.dismiss();
                    act.stopService(new Intent(act, FloatingLyricsService.class));
                    result.success(null);
                    break;
                // These three are answered by the second switch.
                case "update": case "hasPermission": case "isVisible": break;
                default: result.notImplemented(); return;
            }
        } catch (Exception error) { result.error("floating_lyrics_failed", error.getMessage(), null); return; }
        try {
            switch (call.method) {
                case "update":
                    Map<?, ?> map = raw instanceof Map ? (Map<?, ?>)raw : null;
                    Map config = map == null ? OverlaySettingsDefaults.settings : map;
                    MethodChannel sink = LyricsOverlay.eventSink;
                    boolean applied;
                    // Returns false without applying anything when no overlay is showing. If the
                    // overlay permission is gone, the overlay is dismissed and its service stopped.
                    if (applied = Settings.canDrawOverlays(act)) { if (applied = LyricsOverlay.overlayLayout != null) LyricsOverlay.applyConfig(act.getApplicationContext(), config); } else { LyricsOverlay.dismiss(); act.stopService(new Intent(act, FloatingLyricsService.class)); }
                    // The answer is true only when permission is present and an overlay layout
                    // exists; otherwise it is false.
                    result.success(applied);
                    break;
                case "hasPermission":
                    result.success(Settings.canDrawOverlays(act));
                    break;
                case "isVisible":
                    result.success(LyricsOverlay.overlayLayout != null);
                    break;
                // requestPermission, show and hide were answered in the first switch.
                default: break;
            }
        } catch (Exception error) { result.error("floating_lyrics_failed", error.getMessage(), null); }
    }

    /**
     * The start: the APK, floating-lyrics and poster channels answer through MethodCallHandler
     * kinds 0, 1 and 2, the floating-lyrics channel also carries the overlay's calls to Dart, and
     * the app's own plugins join the engine.
     */
    @Override public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new MethodChannel(messenger, APK_CHANNEL).setMethodCallHandler(new MethodCallHandler(this, 0));
        MethodChannel lyrics = new MethodChannel(messenger, FLOATING_LYRICS_CHANNEL);
        lyrics.setMethodCallHandler(new MethodCallHandler(this, 1));
        // The overlay and FloatingLyricsService.onDestroy send their calls to Dart through this
        // channel.
        LyricsOverlay.eventSink = lyrics;
        recordEngine = lyrics;
        new MethodChannel(messenger, POSTER_CHANNEL).setMethodCallHandler(new MethodCallHandler(this, 2));
        flutterEngine.getPlugins().add(new BluetoothMicrophonePlugin());
        flutterEngine.getPlugins().add(new AttributionPlugin());
    }

    /**
     * pendingSave is cleared before anything else so that a new save can start right away. A
     * cancelled picker or a missing destination URI answers "save_cancelled"; otherwise a new
     * thread copies the APK and answers the result.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != saveApkRequestCode) { super.onActivityResult(requestCode, resultCode, intent); return; }
        PendingApkSave pending = pendingSave;
        // A picker result with no pending save is dropped.
        if (pending == null) return;
        pendingSave = null;
        Uri destination = intent == null ? null : intent.getData();
        if (resultCode != RESULT_OK || destination == null) { pending.result.error("save_cancelled", "APK save was cancelled", null); return; }
        new Thread(new DeferredTask(this, destination, pending, 2)).start();
    }

    @Override public void onResume() {
        super.onResume();
        // Hardware volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MethodChannel sink = LyricsOverlay.eventSink;
        // Overlay permission can be withdrawn while the app is in the background. On return, the
        // overlay is then dismissed, its service stopped and Dart told with "permissionRevoked".
        if (!Settings.canDrawOverlays(this) && LyricsOverlay.overlayLayout != null) {
            LyricsOverlay.dismiss();
            stopService(new Intent(this, FloatingLyricsService.class));
            if (recordEngine != null) recordEngine.invokeMethod("permissionRevoked", null, null);
        }
    }

    // The floating lyrics stay hidden while the activity is in the foreground.
    @Override public void onStart() {
        super.onStart();
        LyricsOverlay.hidden = true;
        View layout = LyricsOverlay.overlayLayout;
        if (layout != null) layout.setVisibility(View.GONE);
    }

    @Override public void onStop() {
        // This reverses onStart: the flag is cleared and the overlay shown again once the activity
        // leaves the foreground, before super.onStop runs.
        LyricsOverlay.hidden = false;
        View layout = LyricsOverlay.overlayLayout;
        if (layout != null) layout.setVisibility(View.VISIBLE);
        super.onStop();
    }
}
