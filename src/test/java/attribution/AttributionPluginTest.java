/*
 * Drives AttributionPlugin through a real MainActivity's FlutterEngine under Robolectric, calling
 * methods on the dev.example.attribution/native channel as Dart would and collecting each reply.
 * setUp writes a test APK holding a ticket into the cache and points the application's sourceDir
 * at it, so rewriting that file changes what the plugin can read. The evidence file in no-backup
 * storage is where the first answer is kept, and tests corrupt it or check that it was never made.
 * The cases cover the stored id and ticket, failures to read or store, consent memory, unknown
 * methods and a plugin whose engine is gone.
 */
package attribution;

import static attribution.TestApk.TICKET;
import static attribution.TestApk.V2;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zennonor.app.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributionPluginTest {
    private Application app;
    private File apk;
    private File evidence;
    private FlutterEngine engine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        apk = new File(app.getCacheDir(), "base.apk");
        writeApk(TestApk.block(TICKET, "ticket-1".getBytes(StandardCharsets.UTF_8), V2, new byte[8]));
        // Tests can swap the APK the plugin sees just by rewriting this one file, because
        // sourceDir points at it.
        app.getApplicationInfo().sourceDir = apk.getPath();
        // This path must match the file the plugin writes its first evidence to, or the corruption
        // and absence checks below prove nothing.
        evidence = new File(app.getNoBackupFilesDir(), "attribution-first-evidence");
        // setup() takes the activity through create, start and resume, so its engine exists before
        // any call is made.
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    }

    private void writeApk(byte[] block) throws Exception {
        Files.write(apk.toPath(), TestApk.apk(block));
    }

    /** Plays the Dart side: the reply, "error CODE" or "notImplemented". */
    private static Object await(List<Object> replies) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // replies posted there are delivered. If nothing arrives, get(0) throws and the test
        // fails.
        for (int i = 0; replies.isEmpty() && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(0);
    }

    /**
     * Every outcome becomes one list entry, so success values, error codes and notImplemented can
     * be compared the same way.
     */
    private static MethodChannel.Result into(List<Object> replies) {
        return new MethodChannel.Result() {
            @Override public void success(Object result) { replies.add(result); }
            @Override public void error(String code, String message, Object details) { replies.add("error " + code); }
            @Override public void notImplemented() { replies.add("notImplemented"); }
        };
    }

    private Object call(String method) throws InterruptedException {
        List<Object> replies = new ArrayList<>();
        // Every method in these tests is called without arguments.
        engine.getDartExecutor().invokeMethod("dev.example.attribution/native", method, null, into(replies));
        return await(replies);
    }

    @Test
    public void getInstallEvidenceAnswersIdAndTicket() throws Exception {
        Map<?, ?> reply = (Map<?, ?>) call("getInstallEvidence");
        assertEquals("ticket-1", reply.get("ticket"));
        // UUID.fromString throws on a malformed string, so this fails unless the id is a UUID in
        // string form.
        UUID.fromString((String) reply.get("installationId"));
    }

    @Test
    public void evidenceIsStoredOnceWithItsNullTicket() throws Exception {
        // The APK is rewritten without a ticket before the first call, so the stored evidence
        // holds a null ticket.
        writeApk(TestApk.block(V2, new byte[8]));
        Map<?, ?> first = (Map<?, ?>) call("getInstallEvidence");
        assertNull(first.get("ticket"));
        // Later calls answer the stored pair, not what the APK now holds.
        writeApk(TestApk.block(TICKET, "ticket-2".getBytes(StandardCharsets.UTF_8), V2, new byte[8]));
        // Map equality also requires the same installationId, so neither half of the stored pair
        // may change.
        assertEquals(first, call("getInstallEvidence"));
    }

    @Test
    public void readAndStorageFailuresAnswerErrors() throws Exception {
        // With no APK the read fails, and the failure must not leave an evidence file behind.
        apk.delete();
        assertEquals("error EVIDENCE_UNAVAILABLE", call("getInstallEvidence"));
        assertFalse(evidence.exists());

        // These four bytes are not usable evidence. The call must fail instead of overwriting
        // them, which the byte comparison checks.
        byte[] corrupt = {0, 0, 0, 2};
        Files.write(evidence.toPath(), corrupt);
        writeApk(TestApk.block(V2, new byte[8]));
        assertEquals("error EVIDENCE_UNAVAILABLE", call("getInstallEvidence"));
        assertArrayEquals(corrupt, Files.readAllBytes(evidence.toPath()));

        evidence.delete();
        // A directory sitting at the path of the consent file's .new file makes writing it fail,
        // so rememberConsent answers its error.
        new File(app.getNoBackupFilesDir(), "attribution-consent-v1.new").mkdirs();
        assertEquals("error CONSENT_UNAVAILABLE", call("rememberConsent"));
    }

    @Test
    public void consentIsRememberedAndForgotten() throws Exception {
        // Consent starts unremembered. rememberConsent and forgetConsent each answer null and flip
        // what hasRememberedConsent reports.
        assertEquals(false, call("hasRememberedConsent"));
        assertNull(call("rememberConsent"));
        assertEquals(true, call("hasRememberedConsent"));
        assertNull(call("forgetConsent"));
        assertEquals(false, call("hasRememberedConsent"));
    }

    @Test
    public void otherMethodsAndDetachedPluginAreRefused() throws Exception {
        // getTicket is not a method the channel answers, so the reply is notImplemented.
        assertEquals("notImplemented", call("getTicket"));
        AttributionPlugin plugin = new AttributionPlugin();
        // The plugin is added to a second engine and that engine is destroyed, which leaves the
        // plugin detached. A call made straight on it then answers SDK_DETACHED.
        FlutterEngine detached = new FlutterEngine(app);
        detached.getPlugins().add(plugin);
        detached.destroy();
        List<Object> replies = new ArrayList<>();
        plugin.onMethodCall(new MethodCall("getInstallEvidence", null), into(replies));
        assertEquals("error SDK_DETACHED", await(replies));
    }
}
