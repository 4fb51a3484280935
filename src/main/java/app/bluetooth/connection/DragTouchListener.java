/*
 * Lets the user drag the floating lyrics window, or tap it to open the app. Touch-down stores the
 * raw finger position and the window's starting position in objects passed in by
 * LyricsOverlay.show, which keep them across the gesture. Moves place the window at the start plus
 * the total finger offset, and release either reports the position to Dart or launches
 * MainActivity.
 */
package app.bluetooth.connection;

import io.flutter.plugin.common.MethodChannel;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennonor.app.MainActivity;
import kotlin.Pair;
import kotlin.collections.MapsKt;

    public final class DragTouchListener
    implements View.OnTouchListener {
    public DragTouchListener(h9.o_2 downX,h9.o_2 downY,h9.p_2 startWindowX,h9.p_2 startWindowY,h9.n_2 moved,int touchSlop,Context context) {
        this.downX = downX;
        this.downY = downY;
        this.startWindowX = startWindowX;
        this.startWindowY = startWindowY;
        this.moved = moved;
        this.touchSlop = touchSlop;
        this.context = context;
    }

    public final h9.o_2 downX;
    public final h9.o_2 downY;
    public final h9.p_2 startWindowX;
    public final h9.p_2 startWindowY;
    public final h9.n_2 moved;
    /**
     * Scaled touch slop in pixels; the finger must pass it on either axis before the gesture
     * counts as a drag.
     */
    public final  int touchSlop;
    public final Context context;

    @Override
    public final boolean onTouch(View view,MotionEvent event) {
        MethodChannel sink = LyricsOverlay.eventSink;
        switch(event.getActionMasked()) {
            case (MotionEvent.ACTION_DOWN):
            downX.a=event.getRawX();
            downY.a=event.getRawY();
            WindowManager.LayoutParams params = LyricsOverlay.layoutParams;
            startWindowX.a=params!=null?params.x:0;
            startWindowY.a=params!=null?params.y:0;
            moved.a=false;
            // Returning true claims the gesture so the later move and up events reach this
            // listener.
            return true;
            case (MotionEvent.ACTION_MOVE):
            float dx=event.getRawX()-downX.a;
            float dy=event.getRawY()-downY.a;
            // Once set, moved stays true until the next touch-down, even if the finger returns to
            // its start.
            if(Math.abs(dx)>touchSlop||Math.abs(dy)>touchSlop)moved.a=true;
            // The window follows the finger only while LyricsOverlay.locked is false.
            if(moved.a&&!LyricsOverlay.locked){
                WindowManager.LayoutParams lp = LyricsOverlay.layoutParams;
                if (lp != null) {
                    lp.x = startWindowX.a + (int)dx;
                    int py = startWindowY.a + (int)dy;
                    // Y is clamped at 0 so the window cannot pass the top edge; a start of 400
                    // dragged up by 500 gives 0, not -100.
                    lp.y = py < 0 ? 0 : py;
                    LinearLayout layout = LyricsOverlay.overlayLayout;
                    WindowManager wm = LyricsOverlay.windowManager;
                    if (layout != null && wm != null) {
                        wm.updateViewLayout(layout, lp);
                    }
                }
            }
            return true;
            case (MotionEvent.ACTION_UP):
            // A drag while locked matches neither branch, so its release neither reports a
            // position nor opens the app.
            if(moved.a&&!LyricsOverlay.locked){
                if(sink!=null){
                    // Report the position in dp, with y relative to the default top offset
                    WindowManager.LayoutParams p = LyricsOverlay.layoutParams;
                    double x = ((p!=null?p.x:0)/context.getResources().getDisplayMetrics().density);
                    Pair xPair = new Pair("x", x);
                    WindowManager.LayoutParams p2 = LyricsOverlay.layoutParams;
                    // Example at density 2.0: y 390 gives (390 - 290) / 2.0 = 50.0, which is the
                    // offsetY that applyConfig turns back into 390.
                    int py2 = p2!=null?p2.y:LyricsOverlay.dp(context,145);
                    Pair yPair = new Pair("y", (double) ((py2-LyricsOverlay.dp(context,145))/context.getResources().getDisplayMetrics().density));
                    sink.invokeMethod("positionChanged", MapsKt.mapOf(xPair, yPair));
                }
            } else if (!moved.a) {
                // A tap without dragging brings the app to the front
                Intent i2 = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because this context comes from getApplicationContext in
                // show; SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instead of
                // stacking another one.
                i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i2);
            }
            return true;
        }
        return true;
    }
}
