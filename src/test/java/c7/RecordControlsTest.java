/*
 * Exercises the recording controls of a RecordEngine under Robolectric: state queries, pause and
 * resume, amplitude, stop and cancel, dispose, interruption handling, source failures and start
 * replies. setUp feeds ShadowAudioRecord from the peak and readResult fields, so a test sets the
 * sample level or a read error before it queries. sinkErrors collects what the engine reports to
 * its error sink. start puts a session straight into engine.recorder. idleRecordThread runs work
 * the engine posted to its record thread, and tearDown quits that thread so no looper outlives the
 * test.
 */
package c7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** Job 15: the recording controls on a RecordEngine over the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordControlsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> sinkErrors = new ArrayList<>();
    /**
     * A final one-element array lets the anonymous source see a sample value that tests change
     * later.
     */
    private final short[] peak = {0};
    private int readResult = 0;
    private RecordEngine engine;

    static final class Reply implements MethodChannel.Result {
        final List<Object> calls = new ArrayList<>();

        @Override public void success(Object result) { calls.add(result); }
        @Override public void error(String code, String message, Object details) { calls.add(code + ": " + message); }
        @Override public void notImplemented() { calls.add("notImplemented"); }
    }

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read puts peak in the first sample and reports a full read, unless
                // readResult is negative, in which case it is returned as the error code.
                data[offset] = peak[0];
                return readResult < 0 ? readResult : size;
            }
        });
        engine = new RecordEngine(context, error -> sinkErrors.add(error));
    }

    @After
    public void tearDown() {
        // quitSafely ends the record thread after messages already due, so the thread does not run
        // on past the test.
        engine.recordThread.thread.quitSafely();
    }

    private k7.g_2 start(j7.b_2 mode) {
        j7.c_2 config = new j7.c_2("/tmp/rec.wav", false, mode);
        // The session comes from the engine's own factory and is stored in recorder.e by hand,
        // with no start call made.
        k7.g_2 session = new k7.g_2((l7.a_2) engine.recorder.engineFactory.a(config), config);
        engine.recorder.e = session;
        return session;
    }

    private void idleRecordThread() {
        // Work posted to the record thread only runs when its looper is idled here.
        shadowOf(engine.recordThread.thread.getLooper()).idle();
    }

    @Test
    public void queriesPauseAndResume() {
        assertEquals(false, new StateQuery(engine, 1).b());
        k7.g_2 session = start(j7.b_2.NONE);
        assertEquals(true, new StateQuery(engine, 1).b());
        // Query 4 pauses and query 0 resumes. Query 2 is true only while paused, and query 1 stays
        // true for as long as a session exists.
        new StateQuery(engine, 4).b();
        assertSame(j7.d.PAUSE, session.c);
        assertEquals(true, new StateQuery(engine, 2).b());
        assertEquals(true, new StateQuery(engine, 1).b());
        new StateQuery(engine, 0).b();
        assertSame(j7.d.RECORD, session.c);
        assertEquals(false, new StateQuery(engine, 2).b());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void amplitudeKeepsTheRunningMaximum() {
        Map<String, Double> silent = (Map<String, Double>) new StateQuery(engine, 3).b();
        // With no session, both the current and the maximum level are -160 dB.
        assertEquals(-160.0, silent.get("current"), 0.0);
        assertEquals(-160.0, silent.get("max"), 0.0);
        start(j7.b_2.NONE);
        // 16384 is about half of full scale, so 20·log10(0.5) ≈ -6.02 dB. 3277 is about a tenth of
        // full scale and gives ≈ -20 dB, while max keeps -6.02.
        peak[0] = 16384;
        Map<String, Double> loud = (Map<String, Double>) new StateQuery(engine, 3).b();
        assertEquals(-6.02, loud.get("current"), 0.01);
        peak[0] = 3277;
        Map<String, Double> quiet = (Map<String, Double>) new StateQuery(engine, 3).b();
        assertEquals(-20.0, quiet.get("current"), 0.01);
        assertEquals(-6.02, quiet.get("max"), 0.01);
    }

    @Test
    public void stopKeepsAndCancelDeletesThenStopsSco() {
        List<Object> done = new ArrayList<>();
        k7.g_2 session = start(j7.b_2.NONE);
        // Kind 0 stops and keeps the file: the callback gets the path, the session ends in STOP
        // and recorder.e is cleared.
        new MethodAdapter(engine, 0).a((g9.l_2) done::add);
        idleRecordThread();
        assertSame(j7.d.STOP, session.c);
        assertNull(engine.recorder.e);
        start(j7.b_2.NONE);
        AudioManager audio = context.getSystemService(AudioManager.class);
        audio.setBluetoothScoOn(true);
        // With SCO on, kind 1 cancels: the callback gets null and SCO is turned off afterwards.
        new MethodAdapter(engine, 1).a((g9.l_2) done::add);
        idleRecordThread();
        assertEquals(java.util.Arrays.asList("/tmp/rec.wav", null), done);
        assertFalse(audio.isBluetoothScoOn());
    }

    @Test
    public void disposeRepliesThenQuitsAndReportsAFailure() throws InterruptedException {
        Reply reply = new Reply();
        // StopAction replies null and then ends the record thread, and join waits up to two
        // seconds for that.
        new StopAction(engine, reply).b();
        engine.recordThread.thread.join(2000);
        assertEquals(java.util.Collections.singletonList(null), reply.calls);
        assertFalse(engine.recordThread.thread.isAlive());

        // A fresh engine is needed because the previous engine's record thread has ended.
        engine = new RecordEngine(context, error -> sinkErrors.add(error));
        engine.recorder.e = new k7.g_2(new l7.a_2() {
            @Override public boolean b() { return false; }
            @Override public double c() { return 0; }
            @Override public boolean resume() { return false; }
            // The stop that throws is still answered, as "record: stop failed", and the thread
            // still quits.
            @Override public void stop(boolean delete, g9.l_2 done) { throw new IllegalStateException("stop failed"); }
        }, new j7.c_2(null, false, j7.b_2.NONE));
        Reply failed = new Reply();
        new StopAction(engine, failed).b();
        engine.recordThread.thread.join(2000);
        assertEquals(java.util.Collections.singletonList("record: stop failed"), failed.calls);
        assertFalse(engine.recordThread.thread.isAlive());
    }

    @Test
    public void interruptionPausesUnlessNoneAndResumesOnlyUnderPauseResume() {
        g9.l_2 onEvent = engine.recorder.a.onEvent;
        k7.g_2 none = start(j7.b_2.NONE);
        // Under NONE the first event leaves recording alone. PAUSE pauses and stays paused after
        // the second event, while PAUSE_RESUME pauses and then resumes.
        onEvent.a(e7.g_2.a);
        assertSame(j7.d.RECORD, none.c);
        k7.g_2 pause = start(j7.b_2.PAUSE);
        onEvent.a(e7.g_2.a);
        onEvent.a(e7.h_2.a);
        assertSame(j7.d.PAUSE, pause.c);
        k7.g_2 pauseResume = start(j7.b_2.PAUSE_RESUME);
        onEvent.a(e7.g_2.a);
        assertSame(j7.d.PAUSE, pauseResume.c);
        onEvent.a(e7.h_2.a);
        assertSame(j7.d.RECORD, pauseResume.c);
    }

    @Test
    public void onlyTheSessionsOwnSourceFailureEndsIt() {
        k7.g_2 session = start(j7.b_2.NONE);
        // A second source from the same factory is not the session's, so its failure leaves the
        // session in place.
        l7.a_2 other = (l7.a_2) engine.recorder.engineFactory.a(session.b);
        new DeferredTask(engine, other, new l7.c_2(new RuntimeException("other")), 0).run();
        assertSame(session, engine.recorder.e);

        // -3 makes the amplitude query's read fail. After the record thread runs, the session
        // stops, recorder.e clears, and one error carrying the read code reaches sinkErrors.
        readResult = -3;
        new StateQuery(engine, 3).b();
        idleRecordThread();
        assertNull(engine.recorder.e);
        assertSame(j7.d.STOP, session.c);
        assertEquals(1, sinkErrors.size());
        assertEquals("AudioRecord read failed: -3", ((Throwable) sinkErrors.get(0)).getMessage());
        // A config with an .m4a path and true as its second argument gets an l7.f_2 from the
        // factory.
        assertTrue(engine.recorder.engineFactory.a(new j7.c_2("/tmp/a.m4a", true, j7.b_2.NONE)) instanceof l7.f_2);
    }

    @Test
    public void startAnswersSuccessOrTheError() {
        Reply reply = new Reply();
        // Kind 0 answers success with null for a null argument. For a throwable it answers the
        // error code record with the throwable's message.
        new DispatchFunction(0, reply).a(null);
        new DispatchFunction(0, reply).a(new IllegalStateException("no mic"));
        assertEquals(java.util.Arrays.asList(null, "record: no mic"), reply.calls);
    }
}
