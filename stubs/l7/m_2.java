// Stand-in for the record plugin's PcmCaptureEngine (R8 name l7.m_2): reads 16-bit PCM from an
// AudioRecord; a failed read is reported to onEvent as CaptureEvent.Failed. Stopping releases the
// reader, then answers through the merged release callbacks (CallbackFunction kinds 2 and 3) and e().
package l7;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;

import c7.CallbackFunction;
import kotlin.jvm.functions.Function2;

public final class m_2 extends a_2 {
    private final j7.c_2 config;
    private final Function2<Object, Object, Object> onEvent;
    private final AudioRecord reader;
    private final short[] buffer = new short[1024];
    private boolean paused;

    @SuppressWarnings("unchecked")
    public m_2(j7.c_2 config, Function2 onEvent) {
        this.config = config;
        this.onEvent = onEvent;
        reader = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffer.length * 2);
        reader.startRecording();
    }

    @Override
    public boolean b() {
        if (paused) {
            return false;
        }
        reader.stop();
        return paused = true;
    }

    @Override
    public boolean resume() {
        if (!paused) {
            return false;
        }
        reader.startRecording();
        paused = false;
        return true;
    }

    @Override
    public double c() {
        int read = reader.read(buffer, 0, buffer.length);
        if (read < 0) {
            onEvent.invoke(this, new c_2(new IOException("AudioRecord read failed: " + read)));
            return -160.0d;
        }
        int peak = 0;
        for (int i = 0; i < read; i++) {
            peak = Math.max(peak, Math.abs((int) buffer[i]));
        }
        return dbfs(peak);
    }

    @Override
    public void stop(boolean delete, g9.l_2 done) {
        g9.l_2 answer = new CallbackFunction(3, this, new k_2(delete, done));
        h9.q_2 readerError = new h9.q_2();
        try {
            reader.stop();
            reader.release();
        } catch (RuntimeException e) {
            readerError.a = e;
        }
        new CallbackFunction(2, answer, readerError).a(null);
    }

    /** Answers a stop: a failure is reported as CaptureEvent.Failed; done gets the path. */
    public void e(boolean delete, Throwable error, g9.l_2 done) {
        if (error != null) {
            onEvent.invoke(this, new c_2(error));
        }
        done.a(delete ? null : config.path);
    }
}
