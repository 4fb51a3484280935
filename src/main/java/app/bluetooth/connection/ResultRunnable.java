/*
 * Answers a Flutter call with a fixed reply chosen by kind. Kind 0 sends the save_failed APK
 * error, kinds 1 to 3 send success with no value, and kinds 4, 5 and any other kind send success
 * with an empty map.
 */
package app.bluetooth.connection;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class ResultRunnable implements Runnable {
    public final MethodChannel.Result result;
    public final int kind;

    public ResultRunnable(MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MethodChannel.Result result31 = result;
                result31.error("save_failed", "Cannot save APK", null);
                break;
            }
            case 1:
                result.success(null);
                break;
            case 2:
                result.success(null);
                break;
            case 3:
                result.success(null);
                break;
            case 4:
                MethodChannel.Result r1 = result;
                // Each run creates a new empty HashMap, so no reply object is shared between
                // calls.
                r1.success(new HashMap<String, Object>());
                break;
            case 5:
                result.success(new HashMap<String, Object>());
                break;
            default:
                MethodChannel.Result r2 = result;
                r2.success(new HashMap<String, Object>());
                break;
        }
    }
}
