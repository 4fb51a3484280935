// Stand-in for the record plugin's Bluetooth (SCO) manager, under the R8 name its c7 callers use:
// N() stops the SCO link a recording opened.
package android.support.v4.media.session;

import android.media.AudioManager;

public final class v {
    private final AudioManager audio;

    public v(AudioManager audio) {
        this.audio = audio;
    }

    public void N() {
        audio.stopBluetoothSco();
        audio.setBluetoothScoOn(false);
    }
}
