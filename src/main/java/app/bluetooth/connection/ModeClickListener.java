/*
 * Sends a modeChanged event carrying this label's index, 0 to 3, when a mode label is tapped; the
 * tap is dropped when no event channel is set.
 */
package app.bluetooth.connection;

import io.flutter.plugin.common.MethodChannel;

import android.view.View;

import java.util.Collections;

    public final class ModeClickListener
    implements View.OnClickListener {
    public ModeClickListener(int mode) {
        this.mode = mode;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        MethodChannel sink = LyricsOverlay.eventSink;
        if (sink != null) sink.invokeMethod("modeChanged", Collections.singletonMap("mode", mode));
    }
}
