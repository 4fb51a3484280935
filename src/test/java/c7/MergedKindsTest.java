/*
 * Runs DeferredTask, DispatchFunction, CallbackFunction, EventRunnable and RecordFunction, each
 * built with a kind number, and checks the side effects on the objects handed in. These are
 * messages sent through a DartExecutor, answers to JsPromptResult objects, listener calls,
 * MethodChannel replies, asset lookups and Kotlin runtime helpers. Each test builds one instance
 * per case and inspects lists, fields, logs or return values afterwards. box wraps a value in
 * kotlin.Result by reflection, so the callbacks receive it the way Kotlin code would pass it.
 */
package c7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.bluetooth.connection.EventRunnable;

import com.google.common.collect.ImmutableList;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.FileNotFoundException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Result;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import kotlin.collections.AbstractCollection;
import kotlin.ResultKt;

/** Job 17: the WebView, media-player, share, Fluwx and runtime kinds, run on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MergedKindsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Object box(Object value) throws Exception {
        // Result is a Kotlin inline class, so its static box-impl method, reached here by
        // reflection, makes the boxed form. Failures come from ResultKt.createFailure.
        return Result.class.getMethod("box-impl", Object.class).invoke(null, value);
    }

    @Test
    public void webViewRequestGoesToDartOnlyForARegisteredClient() {
        DartExecutor messenger = new DartExecutor();
        v8.c_2 instances = new v8.c_2();
        v8.s0_2 client = new v8.s0_2(new v8.i_2(new ea.l_2(messenger, instances)));
        WebView view = new WebView(context);
        // The proxy answers null to every method, and the test only needs the request's identity
        // in the sent arguments.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> null);
        // While the client is not yet in instances, running the task sends nothing.
        new DeferredTask(client, view, request, 5).run();
        assertTrue(messenger.sent.isEmpty());
        instances.add(client);
        // Once the client is added, one requestLoading message goes out, followed by null and the
        // client, view and request as its argument list.
        new DeferredTask(client, view, request, 5).run();
        assertEquals(Collections.singletonList("dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading null "
                + Arrays.asList(client, view, request)), messenger.sent);
    }

    @Test
    public void jsPromptIsConfirmedCancelledOrTheFailureLogged() throws Exception {
        v8.o0_2 chrome = new v8.o0_2(new v8.i_2(new ea.l_2(new DartExecutor(), new v8.c_2())));
        List<String> outcomes = new ArrayList<>();
        // The receiver records the confirmed flag and the string of the result it completes, so a
        // confirmed prompt shows as "true hello".
        JsPromptResult typed = new JsPromptResult(r -> outcomes.add(r.getResult() + " " + ((JsPromptResult) r).getStringResult()));
        new DispatchFunction(5, new CallbackFunction(4, chrome, typed)).a(box("hello"));
        JsPromptResult none = new JsPromptResult(r -> outcomes.add("answered"));
        new DispatchFunction(5, new CallbackFunction(4, chrome, none)).a(box(null));
        JsPromptResult failed = new JsPromptResult(r -> outcomes.add("answered"));
        new DispatchFunction(5, new CallbackFunction(4, chrome, failed)).a(box(ResultKt.createFailure(new IllegalStateException("gone"))));
        // Only the typed value reaches a receiver. The null answer shows as a cancel on its
        // shadow, and the failure leaves its prompt unanswered and uncancelled, with its message
        // logged at ERROR.
        assertEquals(Collections.singletonList("true hello"), outcomes);
        assertTrue(shadowOf(none).wasCancelled());
        assertFalse(shadowOf(failed).wasCancelled());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR && l.msg.contains("gone")));
    }

    @Test
    public void mediaEventsReachTheirListeners() {
        f1.e0_2 playing = new f1.e0_2("p0");
        f1.e0_2 reading = new f1.e0_2("p1");
        f1.b0_2 data = new f1.b0_2();
        List<Object> heard = new ArrayList<>();
        // heard shows that the listener got 3, playing and data in that order.
        new DeferredTask(new f1.k0_2(3, playing), (f1.l0_2) (w, id, d) -> heard.addAll(Arrays.asList(w, id, d)), data, 1).run();
        assertEquals(Arrays.asList(3, playing, data), heard);

        n4.c_2 tracker = new n4.c_2();
        t0.c0_2 player = new t0.c0_2();
        player.timeline = "timeline";
        player.currentPeriod = reading;
        t0.r0_2 queue = new t0.r0_2(new u0.d(tracker, player));
        new DeferredTask(queue, ImmutableList.builder().add(playing, reading), reading, 3).run();
        assertEquals(Arrays.asList(playing, reading), tracker.b);
        assertSame(playing, tracker.e);
        assertSame(reading, tracker.f);
        assertSame(reading, tracker.d_2);
        assertEquals("timeline", tracker.timelines.get(playing));
        // A second run with an empty builder empties b but leaves e and d_2 as they were, so those
        // fields keep values from the earlier run.
        new DeferredTask(queue, ImmutableList.builder(), new f1.e0_2("p2"), 3).run();
        assertTrue(((List<?>) tracker.b).isEmpty());
        assertSame(playing, tracker.e);
        assertSame(reading, tracker.d_2);

        p0.h_2 live = new p0.h_2("live");
        p0.h_2 released = new p0.h_2("released");
        // Because released has d set, only live is notified and marked, and flag 7, the first
        // EventRunnable argument, is set on live.b.flags.
        released.d = true;
        List<Object> notified = new ArrayList<>();
        new EventRunnable(7, 1, new CopyOnWriteArraySet<>(Arrays.asList(live, released)), (p0.f_2) notified::add).run();
        assertEquals(Collections.singletonList("live"), notified);
        assertTrue(live.c && live.b.flags.get(7));
        assertFalse(released.c);
    }

    @Test
    public void shareFailureClearsTheCallbackAndAnswersTheError() throws Exception {
        y7.b_2 manager = new y7.b_2();
        manager.a = "pending";
        RecordControlsTest.Reply reply = new RecordControlsTest.Reply();
        // A success value answers nothing. A failure answers through Reply as code and message
        // joined, clears manager.a and sets manager.b.
        new CallbackFunction(5, new y1.b_2(manager), reply).a(box("ok"));
        assertTrue(reply.calls.isEmpty());
        new CallbackFunction(5, new y1.b_2(manager), reply).a(box(ResultKt.createFailure(new RuntimeException("no app"))));
        assertEquals(Collections.singletonList("Share failed: no app"), reply.calls);
        assertTrue(manager.b.get());
        assertNull(manager.a);
    }

    @Test
    public void assetLookupIsScopedByPackage() {
        x6.j_2 handler = new x6.j_2(new aa.d(new g8.d()), context);
        // No such asset exists, so both URLs fail. The FileNotFoundException message shows the
        // path that was looked up: under flutter_assets/packages/pkg with package=pkg, and under
        // flutter_assets without it.
        for (String url : new String[]{"img/a.png?package=pkg", "img/a.png"}) {
            try {
                new DispatchFunction(7, handler).a(url);
                fail("no such asset");
            } catch (AssertionError e) {
                throw e;
            } catch (Throwable e) {
                assertTrue(e instanceof FileNotFoundException);
                assertTrue(e.getMessage(), e.getMessage().contains(
                        url.contains("pkg") ? "flutter_assets/packages/pkg/img/a.png" : "flutter_assets/img/a.png"));
            }
        }
    }

    @Test
    public void runtimeKindsHandOn() {
        // Mutex(true) starts locked, and running kind 6 with null leaves it unlocked.
        Mutex mutex = MutexKt.Mutex(true);
        new DispatchFunction(6, mutex).a(null);
        assertFalse(mutex.isLocked());

        // This is a minimal empty Kotlin AbstractCollection. Kind 8 gives "(this Collection)" when
        // handed the collection itself and the value's text otherwise.
        AbstractCollection<Object> self = new AbstractCollection<Object>() {
            @Override public int getSize() { return 0; }
            @Override public Iterator<Object> iterator() { return Collections.emptyIterator(); }
        };
        assertEquals("(this Collection)", new DispatchFunction(8, self).a(self));
        assertEquals("5", new DispatchFunction(8, self).a(5));

        List<Object> got = new ArrayList<>();
        // Each RecordFunction hands its argument on to the given receiver: the exception reaches
        // got through the lambda given to o9.v0_2, and "value" reaches Reply.success.
        new RecordFunction(1, new o9.v0_2(got::add), o9.v0_2.class, "invoke", "", 0, 0, 3).a(new RuntimeException("done"));
        RecordControlsTest.Reply reply = new RecordControlsTest.Reply();
        new RecordFunction(1, reply, RecordControlsTest.Reply.class, "success", "", 0, 0, 2).a("value");
        // The callback receives the first constructor argument as its code, so got ends with "4
        // msg".
        new EventRunnable(4, 2, new c8.d((code, message) -> got.add(code + " " + message)), "msg").run();
        assertEquals("done", ((Throwable) got.get(0)).getMessage());
        assertEquals(Collections.singletonList("value"), reply.calls);
        assertEquals("4 msg", got.get(1));
    }
}
