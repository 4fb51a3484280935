/*
 * Starts MainActivity once and checks that each native channel answers a first call; the nested
 * Reply and the call helper are shared with AppJobsTest.
 */
package com.zennonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Records one reply. */
    static final class Reply implements MethodChannel.Result {
        Object value;
        String error;
        boolean answered;

        @Override public void success(Object result) { value = result; answered = true; }
        /**
         * Only the error code is kept, with message and details dropped, and notImplemented is
         * stored as the code "notImplemented", so tests compare every failure by one string.
         */
        @Override public void error(String code, String message, Object details) { error = code; answered = true; }
        @Override public void notImplemented() { error = "notImplemented"; answered = true; }
    }

    /**
     * invokeMethod must report a handler for the channel; replies posted from other threads reach
     * the main looper, so it is idled up to 500 times at 10 ms, about five seconds, before the
     * reply is required.
     */
    static Reply call(DartExecutor dart, String channel, String method, Object arguments) throws InterruptedException {
        Reply reply = new Reply();
        assertTrue(channel, dart.invokeMethod(channel, method, arguments, reply));
        for (int i = 0; i < 500 && !reply.answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(channel + " " + method + " answered", reply.answered);
        return reply;
    }

    @Test
    public void eachChannelOfTheStartedAppAnswers() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

        // openDownloads succeeds here because Robolectric does not check that an activity resolves
        // the intent; AppJobsTest turns that check on to reach the error.
        assertEquals(null, call(dart, MainActivity.APK_CHANNEL, "openDownloads", null).error);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Boolean.FALSE, call(dart, MainActivity.FLOATING_LYRICS_CHANNEL, "hasPermission", null).value);
        assertEquals(Boolean.TRUE, call(dart, MainActivity.POSTER_CHANNEL, "saveImage", new byte[] {1, 2, 3}).value);
        Map<?, ?> status = (Map<?, ?>) call(dart, "zennonor/microphone", "status", null).value;
        // The timeout is read through Number because the codec may give an Integer or a Long.
        assertEquals(72_000L, ((Number) status.get("connectionWaitTimeoutMs")).longValue());
        assertEquals(Boolean.FALSE, call(dart, "dev.example.attribution/native", "hasRememberedConsent", null).value);
    }
}
