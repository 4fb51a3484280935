// Stand-in for the record plugin's Android audio environment (no R8 name in the files): the audio
// focus a recording holds and the Bluetooth SCO manager (d_2). Focus changes reach onEvent as
// e7.g_2.a (lost) and e7.h_2.a (regained), on the given handler's thread.
package k7;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.media.session.v;

public final class AudioEnvironment {
    public final Object d_2;
    public g9.l_2 onEvent;
    private final AudioManager audio;
    private final AudioManager.OnAudioFocusChangeListener focusListener;

    public AudioEnvironment(Context context, Handler handler) {
        this.focusListener = change -> handler.post(() -> onEvent.a(change > 0 ? e7.h_2.a : e7.g_2.a));
        this.audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.d_2 = new v(audio);
    }

    /** Takes the audio focus for a recording with this config. */
    public void acquire(j7.c_2 config) {
        audio.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /** Releases what a recording with this config holds. */
    public void G(j7.c_2 config) {
        audio.abandonAudioFocus(focusListener);
    }
}
