package app.bluetooth.connection;

import android.view.View;

import java.util.Collections;

    /**
     * Handler for one mode label. In show() the index runs 0 to 3 in label order.
     */
    public final class ModeClickListener
    implements View.OnClickListener {
    public ModeClickListener(int mode) {
        this.mode = mode;
    }

    public final int mode;

    @Override
    public final void onClick(View view) {
        // With no event sink attached, the tap does nothing.
        m9.p_2 sink = LyricsOverlay.eventSink;
        if (sink != null) sink.d("modeChanged", Collections.singletonMap("mode", mode));
    }
}
