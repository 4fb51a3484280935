// Stand-in for the record plugin's MediaCaptureEngine (R8 name l7.f_2): a MediaRecorder writing the
// config's path.
package l7;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public final class f_2 extends a_2 {
    private final j7.c_2 config;
    private final MediaRecorder recorder;
    private boolean paused;

    public f_2(Context context, j7.c_2 config) {
        this.config = config;
        recorder = new MediaRecorder(context);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(config.path);
        try {
            recorder.prepare();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        recorder.start();
    }

    @Override
    public boolean b() {
        if (paused) {
            return false;
        }
        recorder.pause();
        return paused = true;
    }

    @Override
    public boolean resume() {
        if (!paused) {
            return false;
        }
        recorder.resume();
        paused = false;
        return true;
    }

    @Override
    public double c() {
        return dbfs(recorder.getMaxAmplitude());
    }

    @Override
    public void stop(boolean delete, g9.l_2 done) {
        recorder.stop();
        recorder.release();
        if (delete) {
            new File(config.path).delete();
        }
        done.a(delete ? null : config.path);
    }
}
