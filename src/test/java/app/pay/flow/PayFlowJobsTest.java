/*
 * Runs each pay-flow job the way its caller does: a job object is built, then started as a Kotlin
 * suspend function of one argument. start hands the lambda to startCoroutine with a continuation
 * in an empty context that stores the raw result. await then idles the Robolectric main looper
 * until that result arrives, and rethrows a Result.Failure. The tests check what each job leaves
 * behind: answers sent to a MethodChannel.Result, files written or copied, preferences removed,
 * share intents, and flows that register and release their collectors.
 */
package app.pay.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.window.layout.WindowLayoutInfo;

import com.google.crypto.tink.shaded.protobuf.h1_2;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import filepicker.FileSaveDelegate;
import io.flutter.plugin.common.MethodChannel;
import prefs.EditablePreferences;
import prefs.PreferenceKey;
import share.ShareHelper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.FlowCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay-flow jobs, each run the way its caller runs it: the lambda made, then invoked. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowJobsTest {
    /**
     * The sentinel differs from every result a job can give, including null, which the messaging
     * job returns.
     */
    static final Object NONE = new Object();

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The same Answers collects every reply in a test, in the order they were delivered.
     */
    final Answers answers = new Answers();

    /** The Dart side's view of a method call's answer. */
    static final class Answers implements MethodChannel.Result {
        final List<Object> got = new ArrayList<>();

        @Override public void success(Object result) { got.add(result); }
        @Override public void error(String code, String message, Object details) { got.add(code + ": " + message); }
        @Override public void notImplemented() { got.add("notImplemented"); }
    }

    /** Starts a suspend lambda as a coroutine with arg as its argument; out gets its result. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static AtomicReference<Object> start(Object lambda, Object arg) {
        AtomicReference<Object> out = new AtomicReference<>(NONE);
        // A suspend lambda of one argument takes that argument plus a continuation, which is why
        // it is called through Function2. A job that finishes without suspending sets out before
        // start returns.
        ContinuationKt.startCoroutine((Function2) lambda, arg, new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            // The result is either the value itself or a kotlin.Result.Failure wrapping the
            // exception.
            @Override public void resumeWith(Object result) { out.set(result); }
        });
        return out;
    }

    /** Lets the main looper run until the coroutine ends; its value, or its error thrown. */
    static Object await(AtomicReference<Object> out) throws Throwable {
        // At most 1000 rounds of 5 ms, about 5 s. If the job never ends, NONE is returned and the
        // caller's assertion fails.
        for (int i = 0; out.get() == NONE && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The failure's exception is rethrown, so a test can catch the exact exception the job
        // raised.
        if (out.get() instanceof Result.Failure) throw ((Result.Failure) out.get()).exception;
        return out.get();
    }

    static Object run(Object lambda, Object arg) throws Throwable {
        return await(start(lambda, arg));
    }

    @Test
    public void payAnswersUnpaidAndSignInIsRefused() throws Throwable {
        AlipayPlugin plugin = new AlipayPlugin(activity);
        // Each job's value is the map itself, and only its resultStatus is read.
        assertEquals("6001", ((Map<?, ?>) run(new PayOrderLambda(plugin, "order", true), null)).get("resultStatus"));
        assertEquals("4000", ((Map<?, ?>) run(new PluginTaskCoroutine(plugin, "auth", null, 0), null)).get("resultStatus"));
    }

    @Test
    public void sdkVersionReachesTheResultOnTheMainThread() throws Throwable {
        run(new ActivityResultLambda(new AlipayPlugin(activity), answers), null);
        // Nothing idles the looper after run, so the answer must already have been posted and run
        // while await waited.
        assertEquals(List.of("stand-in"), answers.got);
    }

    @Test
    public void messagingRequestAnswersWhatTheSdkSays() throws Throwable {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        try {
            // With p matching this request the job answers true; with p cleared it answers null.
            h1_2.p = sent -> sent == req;
            run(new PluginTaskCoroutine(answers, req, null, 5), null);
            h1_2.p = null;
            run(new PluginTaskCoroutine(answers, req, null, 5), null);
        } finally {
            // Cleared in finally as well, so a failed run does not leave p set for other tests.
            h1_2.p = null;
        }
        // Arrays.asList is used because List.of rejects the null entry.
        assertEquals(java.util.Arrays.asList(true, null), answers.got);
    }

    @Test
    public void imageBytesFromAssetFileAndUrl() throws Throwable {
        File image = new File(activity.getFilesDir(), "image.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        AssetFileDescriptor asset = new AssetFileDescriptor(
                ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) run(new DataLoadLambda(2, new y6.a_2(asset)), null));
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) run(new DataLoadLambda(3, new y6.c_2(image)), null));
        // A missing file yields an empty array rather than an exception.
        assertArrayEquals(new byte[0], (byte[]) run(new DataLoadLambda(3, new y6.c_2(new File(image + ".gone"))), null));

        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write(new byte[] {4, 5});
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertArrayEquals(new byte[] {4, 5}, (byte[]) run(new DataLoadLambda(4, new y6.c_2(base + "/image.png")), null));
            // A path with no context gets an error response, and that again yields an empty array.
            assertArrayEquals(new byte[0], (byte[]) run(new DataLoadLambda(4, new y6.c_2(base + "/missing.png")), null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bytesGoToACacheFile() throws Throwable {
        byte[] bytes = new byte[20000];
        // The fixed seed 7 makes the 20000 bytes the same on every run.
        new Random(7).nextBytes(bytes);
        File file = new File(activity.getCacheDir(), "share.bin");
        // The job returns the very File it was given, after writing the bytes to it.
        assertSame(file, run(new PluginTaskCoroutine(file, bytes, null, 7), null));
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fileIsCopiedIntoANewFolder() throws Throwable {
        File file = new File(activity.getFilesDir(), "a.txt");
        Files.write(file.toPath(), new byte[] {9});
        // The folder does not exist yet; the copy creates it and keeps the file's name.
        File folder = new File(activity.getCacheDir(), "shared/new");
        File copy = (File) run(new PluginTaskCoroutine(file, folder.getPath(), null, 6), null);
        assertEquals(new File(folder, "a.txt"), copy);
        assertArrayEquals(new byte[] {9}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void bytesSavedToThePickedDocumentPostThePathOrTheError() throws Throwable {
        FileSaveDelegate delegate = new FileSaveDelegate(activity, answers);
        // The bytes are set on the delegate before the job runs; the job writes them to the picked
        // Uri.
        delegate.bytes = new byte[] {7, 7};
        File saved = new File(activity.getFilesDir(), "saved.pdf");
        run(new PluginTaskCoroutine(delegate, Uri.fromFile(saved), null, 3), null);
        // This path lies under a regular file, so opening it fails and the job answers with
        // save_failed.
        run(new PluginTaskCoroutine(delegate, Uri.fromFile(new File(saved, "no/such.pdf")), null, 3), null);
        // Idling runs the posted answers: the saved path first, then the error.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new byte[] {7, 7}, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), answers.got.get(0));
        assertTrue(answers.got.get(1).toString().startsWith("save_failed: "));
        assertEquals(2, answers.got.size());
    }

    @Test
    public void preferenceKeysAreRemovedOrAllCleared() throws Throwable {
        EditablePreferences prefs = new EditablePreferences();
        // Each job stores its key with the value true in the preferences passed as the argument.
        for (String key : List.of("a", "b", "c")) run(new PayOrderLambda(new PreferenceKey(key), true), prefs);
        // Removing a and b leaves only c, still holding true.
        run(new PluginTaskCoroutine(List.of("a", "b"), null, 4), prefs);
        assertEquals(Set.of(new PreferenceKey("c")), prefs.entries.keySet());
        assertEquals(true, prefs.entries.get(new PreferenceKey("c")));
        // A null key list clears every entry.
        run(new PluginTaskCoroutine(null, null, 4), prefs);
        assertTrue(prefs.entries.isEmpty());
    }

    Intent share(ShareHelper helper, Map<String, Object> args) throws Throwable {
        run(new ActivityResultLambda(helper, new c7.CallbackFunction(5, new y1.b_2(new y7.b_2()), answers), args), null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT; null means nothing was started.
        return chooser == null ? null : chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareChooserForTextOneFileOrSeveral() throws Throwable {
        ShareHelper helper = new ShareHelper(activity, activity);
        Intent text = share(helper, Map.of("text", "hello", "subject", "news"));
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));

        File png = new File(activity.getFilesDir(), "a.png");
        File jpg = new File(activity.getFilesDir(), "b.jpg");
        Files.write(png.toPath(), new byte[] {1});
        Files.write(jpg.toPath(), new byte[] {2});
        Intent one = share(helper, Map.of("paths", List.of(png.getPath()), "mimeTypes", List.of("image/png")));
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/png", one.getType());
        // The file is exposed through the share provider under cache/, after being copied into the
        // share cache folder.
        assertEquals(Uri.parse("content://com.zennonor.app.flutter.share_provider/cache/a.png"),
                one.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(helper.shareCacheFolder(), "a.png").exists());

        Intent several = share(helper, Map.of("paths", List.of(png.getPath(), jpg.getPath()),
                "mimeTypes", List.of("image/png", "image/jpeg")));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals("image/*", several.getType());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A successful share sends no answer to Dart.
        assertTrue(answers.got.isEmpty());

        // A file already inside the share cache is refused, and the Dart call is answered as failed.
        assertNull(share(helper, Map.of("paths", List.of(new File(helper.shareCacheFolder(), "x.png").getPath()))));
        assertEquals(1, answers.got.size());
        assertTrue(answers.got.get(0).toString().startsWith("Share failed: Shared file can not be located in"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dataStoreUpdatesAndItsDataFlowRunOnTheStandIns() throws Throwable {
        CompletableJob job = JobKt.Job(null);
        // The Unconfined dispatcher runs the store's work on the calling thread. The separate Job
        // lets the test cancel the scope later.
        e0.h0_2 store = new e0.h0_2(CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined().plus(job)), "a");
        List<Object> seen = new ArrayList<>();
        // This collection keeps running and records every value the store emits.
        AtomicReference<Object> reading = start(new ActivityResultLambda(store),
                (FlowCollector<Object>) (value, c) -> {
                    seen.add(value);
                    return Unit.INSTANCE;
                });
        Function2 append = (value, c) -> value + "b";
        // The update appends b to the current a, returns ab, and raises the stored version to 1.
        assertEquals("ab", run(new ActivityResultLambda(store, append), GlobalScope.INSTANCE));
        assertEquals(1, store.j.o().version);
        // Cancelling the scope ends the reading coroutine normally with Unit, after it has seen
        // both a and ab.
        job.cancel((java.util.concurrent.CancellationException) null);
        assertSame(Unit.INSTANCE, await(reading));
        assertEquals(List.of("a", "ab"), seen);
        // No collector stays registered once the reading coroutine has ended.
        assertEquals(0, store.getCollectors().get());
    }

    @Test
    public void windowLayoutFlowRegistersUntilItsCollectorStops() throws Throwable {
        k3.a_2 backend = new k3.a_2();
        // Capacity -2 is the default channel buffer size, and SUSPEND makes the producer wait
        // rather than drop layouts.
        s9.c_2 layouts = new s9.c_2(EmptyCoroutineContext.INSTANCE, -2, BufferOverflow.SUSPEND,
                new ActivityResultLambda(new j3.b_2(backend), activity));
        List<Object> seen = new ArrayList<>();
        IllegalStateException enough = new IllegalStateException("enough");
        // Throwing after the first value cancels the flow, so exactly one layout is collected.
        FlowCollector<Object> firstOnly = (value, c) -> {
            seen.add(value);
            throw enough;
        };
        Throwable thrown = null;
        try {
            run(new ActivityResultLambda(firstOnly, layouts), GlobalScope.INSTANCE);
        } catch (IllegalStateException e) {
            thrown = e;
        }
        assertEquals("enough", thrown.getMessage());
        assertEquals(1, seen.size());
        assertTrue(((WindowLayoutInfo) seen.get(0)).displayFeatures.isEmpty());
        // Listeners are removed asynchronously after cancellation, so the test polls for up to
        // about 1 s.
        for (int i = 0; !backend.listeners.isEmpty() && i < 200; i++) Thread.sleep(5);
        assertTrue(backend.listeners.isEmpty());
    }
}
