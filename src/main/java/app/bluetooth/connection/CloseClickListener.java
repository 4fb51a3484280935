/*
 * Handles a tap on the overlay's close button. It removes the overlay and clears its shared views,
 * stops the floating lyrics service, and then sends "closed" to Dart when an event channel is set.
 */
package app.bluetooth.connection;

import io.flutter.plugin.common.MethodChannel;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zennonor.app.FloatingLyricsService;

    public final class CloseClickListener
    implements View.OnClickListener {
    public CloseClickListener(Context context) {
        this.context = context;
    }

    public final Context context;

    @Override
    public final void onClick(View view) {
        LyricsOverlay.dismiss();
        context.stopService(new Intent(context, FloatingLyricsService.class));
        MethodChannel sink = LyricsOverlay.eventSink;
        if (sink != null) sink.invokeMethod("closed", null);
    }
}
