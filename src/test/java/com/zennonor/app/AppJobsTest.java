/*
 * Drives MainActivity's native channels under Robolectric the way Dart would, then checks what the
 * platform side did: the intents it started, the content-resolver inserts and streams it wrote,
 * the service it started or stopped, and the state of the static LyricsOverlay views. Each test
 * starts from a resumed activity built in start() and sends method calls through StartTest.call on
 * the engine's DartExecutor. Messages sent back to Dart are read from dart.sent through last().
 * closeOverlay runs after every test because the overlay's views live in static fields and would
 * otherwise carry into the next test.
 */
package com.zennonor.app;

import static com.zennonor.app.StartTest.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.bluetooth.connection.LyricsOverlay;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Both channel names are read from MainActivity, so the tests follow any rename there.
     */
    static final String APK = MainActivity.APK_CHANNEL;
    static final String LYRICS = MainActivity.FLOATING_LYRICS_CHANNEL;

    /**
     * The controller is kept so a test can drive later lifecycle steps such as pause, stop and
     * restart.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    DartExecutor dart;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so every test begins with
        // the activity in the foreground; overlayFollowsTheActivityAndThePermission relies on this
        // when it expects a shown overlay to start GONE.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @After
    public void closeOverlay() {
        LyricsOverlay.dismiss();
    }

    /**
     * Builds an argument map from alternating keys and values, e.g. map("path", p, "versionCode",
     * 3) gives {path=p, versionCode=3}; keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and null values are kept, which the null-versionCode case
     * depends on.
     */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Writes a four-byte file under the cache's app-updates folder, the folder the save and
     * install calls accept; the tests then compare the copied bytes with these same four. mkdirs
     * does nothing harmful when the folder already exists.
     */
    File apk(String name) throws Exception {
        File dir = new File(activity.getCacheDir(), "app-updates");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {80, 75, 3, 4});
        }
        return file;
    }

    ShadowContentResolver resolver() {
        return shadowOf(activity.getContentResolver());
    }

    /**
     * Returns the values of the most recent insert; with no insert recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static ContentValues inserted(ShadowContentResolver resolver) {
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    @Test
    public void openPagesAnswerNullOrTheirOwnError() throws Exception {
        assertNull(call(dart, APK, "openAppSettings", null).error);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zennonor.app", settings.getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which Robolectric otherwise lets pass; openDownloads must turn that into its own error
        // code rather than crash. StartTest shows the same call succeeding while checking is off.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("open_downloads_failed", call(dart, APK, "openDownloads", null).error);
    }

    @Test
    public void saveApkCopiesIntoDownloads() throws Exception {
        // Collects what the activity writes to the new Downloads entry, so the copy can be
        // compared byte for byte with the source file.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The shadow resolver numbers a test's inserts from 1.
        resolver().registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), written);
        StartTest.Reply reply = call(dart, APK, "saveApkToDownloads", map("path", apk("update.apk").getPath(), "versionCode", 3));
        assertNull(reply.error);
        assertArrayEquals(new byte[] {80, 75, 3, 4}, written.toByteArray());
        ContentValues values = inserted(resolver());
        assertEquals("Zennonor-v3.apk", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Download/Zennonor", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void saveApkRefusesPathsNamesAndVersionsOutsideTheRules() throws Exception {
        String good = apk("update.apk").getPath();
        // A file placed directly in the cache folder, outside app-updates, is refused even though
        // its name is valid.
        File outside = new File(activity.getCacheDir(), "update.apk");
        outside.createNewFile();
        // Each pair is refused for one reason: a path outside app-updates, a .txt name, an
        // upper-case .APK name (so the extension check is case-sensitive), a null versionCode,
        // zero, and a versionCode of 2,100,000,001.
        Object[][] refused = {
            {outside.getPath(), 3}, {apk("update.txt").getPath(), 3}, {apk("update.APK").getPath(), 3},
            {good, null}, {good, 0}, {good, 2_100_000_001L},
        };
        for (Object[] args : refused) {
            // The path and version form the assertion message, so a failing case names itself.
            assertEquals(args[0] + " " + args[1], "save_failed", call(dart, APK, "saveApkToDownloads", map("path", args[0], "versionCode", args[1])).error);
        }
    }

    @Test
    public void belowApi29TheDocumentPickerSaves() throws Exception {
        // SDK_INT is overwritten by reflection to reach the pre-API-29 branch and restored in
        // finally, so the change cannot outlast the test even when an assertion fails.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            Map<String, Object> args = map("path", apk("update.apk").getPath(), "versionCode", 5);
            StartTest.Reply first = new StartTest.Reply();
            // invokeMethod is called directly rather than through call, because this reply stays
            // pending until the picker returns and call would fail after waiting about five
            // seconds for it.
            dart.invokeMethod(APK, "saveApkToDownloads", args, first);
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
            assertEquals("Zennonor-v5.apk", picker.getStringExtra(Intent.EXTRA_TITLE));
            // A second save while the picker is still open is refused at once, leaving the first
            // reply pending.
            assertEquals("save_failed", call(dart, APK, "saveApkToDownloads", args).error);
            Uri chosen = Uri.parse("content://documents/update.apk");
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            resolver().registerOutputStream(chosen, written);
            // Delivering RESULT_OK with the chosen URI resumes the first call; the copy's reply
            // can arrive only after further main-looper turns, so the loop idles the looper up to
            // 500 times, about five seconds.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(chosen));
            for (int i = 0; i < 500 && !first.answered; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(first.answered);
            assertNull(first.error);
            assertArrayEquals(new byte[] {80, 75, 3, 4}, written.toByteArray());

            // The cancel is answered without any looper idling: the assert follows receiveResult
            // directly.
            StartTest.Reply cancelled = new StartTest.Reply();
            dart.invokeMethod(APK, "saveApkToDownloads", args, cancelled);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertEquals("save_cancelled", cancelled.error);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void installApkNeedsTheGrantThenHandsAContentUri() throws Exception {
        String path = apk("update.apk").getPath();
        // Without the install-unknown-apps grant, installApk fails with permission_required and
        // opens the settings page where the user can give it.
        assertEquals("permission_required", call(dart, APK, "installApk", map("path", path)).error);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        // Once the package manager reports the grant, the same call succeeds and starts a viewer
        // intent.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertNull(call(dart, APK, "installApk", map("path", path)).error);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file is handed over as a content URI under the com.zennonor.app.app_updates
        // authority rather than as a file path, and the read-grant flag lets the receiving app
        // open it.
        assertEquals("content://com.zennonor.app.app_updates/app_updates/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void overlayShowsUpdatesAndHidesWithItsService() throws Exception {
        // requestPermission only opens the overlay-permission settings page; show still answers
        // false until the permission is granted through ShadowSettings.
        assertNull(call(dart, LYRICS, "requestPermission", null).error);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Boolean.FALSE, call(dart, LYRICS, "show", map()).value);
        ShadowSettings.setCanDrawOverlays(true);
        // With permission, show answers true, puts the current line in its view and starts
        // FloatingLyricsService.
        assertEquals(Boolean.TRUE, call(dart, LYRICS, "show", map("title", "Song", "current", "first line")).value);
        assertEquals(Boolean.TRUE, call(dart, LYRICS, "isVisible", null).value);
        assertEquals("first line", LyricsOverlay.currentLineView.getText().toString());
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(FloatingLyricsService.class.getName(), service.getComponent().getClassName());
        // Building the service from the captured intent runs its start command, which must move it
        // to the foreground; the id checked is the one it posts.
        FloatingLyricsService running = Robolectric.buildService(FloatingLyricsService.class, service).create().startCommand(0, 1).get();
        assertEquals(2031, shadowOf(running).getLastForegroundNotificationId());

        // update changes the shown lines in place; with a next line given, the next-line view
        // becomes visible.
        assertEquals(Boolean.TRUE, call(dart, LYRICS, "update", map("current", "second line", "next", "third")).value);
        assertEquals("second line", LyricsOverlay.currentLineView.getText().toString());
        assertEquals(View.VISIBLE, LyricsOverlay.nextLineView.getVisibility());
        // hide removes the overlay and stops the service, after which update answers false since
        // there is no overlay left to change.
        assertNull(call(dart, LYRICS, "hide", null).error);
        assertEquals(Boolean.FALSE, call(dart, LYRICS, "isVisible", null).value);
        assertEquals(FloatingLyricsService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(Boolean.FALSE, call(dart, LYRICS, "update", map("current", "x")).value);
    }

    @Test
    public void overlayConfigFallsBackToDefaultsAndClamps() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // opacity 0.1 and mode 7 lie outside what the overlay keeps, and showNextLyric is true
        // while no next line is given.
        call(dart, LYRICS, "show", map("size", "small", "opacity", 0.1, "mode", 7, "showNextLyric", true));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // size small sets the window to 78% of the display width, e.g. a 1000-pixel-wide display
        // gives (int) 780.0 = 780 pixels.
        assertEquals((int) (width * 0.78), LyricsOverlay.layoutParams.width);
        // Shifting the ARGB colour right by 24 leaves its alpha byte; 63 is far above 0.1 × 255 ≈
        // 25, so the requested opacity was raised to a minimum.
        assertEquals(63, ((GradientDrawable) LyricsOverlay.overlayLayout.getBackground()).getColor().getDefaultColor() >>> 24);
        List<?> labels = (List<?>) LyricsOverlay.modeLabels;
        // Mode 7 ends on label 3, the highlighted one, not on label 0.
        assertNotNull(((TextView) labels.get(3)).getBackground());
        assertNull(((TextView) labels.get(0)).getBackground());
        // showNextLyric is true, yet with no next text the next-line view stays GONE.
        assertEquals(View.GONE, LyricsOverlay.nextLineView.getVisibility());
        // This update names only size, yet mode goes back to label 0 and alpha changes from 63 to
        // 216, so keys left out of an update return to their defaults instead of keeping the
        // values from show; size huge widens the window to 91% of the display width.
        call(dart, LYRICS, "update", map("size", "huge"));
        assertEquals((int) (width * 0.91), LyricsOverlay.layoutParams.width);
        assertEquals(216, ((GradientDrawable) LyricsOverlay.overlayLayout.getBackground()).getColor().getDefaultColor() >>> 24);
        assertNotNull(((TextView) labels.get(0)).getBackground());
    }

    /**
     * Sends one synthetic touch, with equal down and event times and no meta state, straight to
     * the view's dispatchTouchEvent and recycles the event afterwards.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void overlayControlsTalkToDart() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // locked false lets a drag move the window.
        call(dart, LYRICS, "show", map("locked", false));
        View layout = LyricsOverlay.overlayLayout;
        float density = activity.getResources().getDisplayMetrics().density;
        // Far below the children, so the overlay itself gets the gesture.
        touch(layout, MotionEvent.ACTION_DOWN, 5, 1000);
        touch(layout, MotionEvent.ACTION_MOVE, 5 + 40 * density, 1000 + 20 * density);
        touch(layout, MotionEvent.ACTION_UP, 5 + 40 * density, 1000 + 20 * density);
        // The drag of 40 × density by 20 × density pixels is reported in density-independent
        // units, so Dart gets x=40.0 and y=20.0 whatever the screen density.
        assertEquals(LYRICS + " positionChanged {x=40.0, y=20.0}", last());
        // Locked, the same drag leaves the window where it is.
        call(dart, LYRICS, "update", map("locked", true));
        touch(layout, MotionEvent.ACTION_DOWN, 5, 1000);
        touch(layout, MotionEvent.ACTION_MOVE, 5 + 80 * density, 1000);
        touch(layout, MotionEvent.ACTION_UP, 5 + 80 * density, 1000);
        assertEquals(0, LyricsOverlay.layoutParams.x);
        // A tap, down and up at one point, opens MainActivity even while locked; the start is seen
        // on the application's shadow.
        touch(layout, MotionEvent.ACTION_DOWN, 5, 1500);
        touch(layout, MotionEvent.ACTION_UP, 5, 1500);
        assertEquals(MainActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ((View) ((List<?>) LyricsOverlay.modeLabels).get(2)).performClick();
        assertEquals(LYRICS + " modeChanged {mode=2}", last());
        // The close button removes the overlay, tells Dart closed with no arguments and stops the
        // service.
        LyricsOverlay.closeButton.performClick();
        assertEquals(LYRICS + " closed null", last());
        assertNull(LyricsOverlay.overlayLayout);
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
    }

    /**
     * The newest message the activity sent to Dart, in the form "channel method arguments"; fails
     * with IndexOutOfBoundsException when none was sent.
     */
    String last() {
        return dart.sent.get(dart.sent.size() - 1);
    }

    @Test
    public void overlayFollowsTheActivityAndThePermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // While the activity is in the foreground the overlay exists but is kept GONE; it appears
        // only once the activity is stopped.
        call(dart, LYRICS, "show", map());
        assertEquals(View.GONE, LyricsOverlay.overlayLayout.getVisibility());
        controller.pause().stop();
        assertEquals(View.VISIBLE, LyricsOverlay.overlayLayout.getVisibility());
        // Revoking the permission while stopped takes effect on resume: the overlay is removed and
        // Dart is told permissionRevoked.
        ShadowSettings.setCanDrawOverlays(false);
        controller.restart().resume();
        assertNull(LyricsOverlay.overlayLayout);
        assertEquals(LYRICS + " permissionRevoked null", last());

        ShadowSettings.setCanDrawOverlays(true);
        call(dart, LYRICS, "show", map());
        // Destroying the service also removes the overlay and reports closed, so here the overlay
        // does not outlive its service.
        Robolectric.buildService(FloatingLyricsService.class).create().destroy();
        assertNull(LyricsOverlay.overlayLayout);
        assertEquals(LYRICS + " closed null", last());
    }

    @Test
    public void posterIsSavedAsPngInPicturesOrRefused() throws Exception {
        String poster = MainActivity.POSTER_CHANNEL;
        // saveImage takes the raw bytes as its argument, not a map; one byte is enough for an
        // insert.
        assertEquals(Boolean.TRUE, call(dart, poster, "saveImage", new byte[] {1}).value);
        ContentValues values = inserted(resolver());
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/Shengban", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Empty and null byte arrays fail with save_failed, and an unknown method on the channel
        // answers notImplemented.
        assertEquals("save_failed", call(dart, poster, "saveImage", new byte[0]).error);
        assertEquals("save_failed", call(dart, poster, "saveImage", null).error);
        assertEquals("notImplemented", call(dart, poster, "other", null).error);
    }
}
