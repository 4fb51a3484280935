/*
 * Routes Flutter method calls by the kind fixed at construction. Kind 0 goes to MainActivity's APK
 * handler, kind 1 goes to its overlay handler, and any other kind serves the saveImage call here.
 * Each path replies on the given result.
 */
package app.bluetooth.connection;

import com.zennonor.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class MethodCallHandler implements MethodChannel.MethodCallHandler {
    public final MainActivity activity;
    public final int kind;

    public MethodCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                MainActivity.handleApkRequest(activity, call, result);
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                MainActivity.handleOverlayRequest(activity, call, result);
                break;
            }
            default: {
                String method4;
                method4 = call.method;
                // Any other method name gets notImplemented, so each call still receives exactly
                // one reply.
                if (!Intrinsics.areEqual(method4, "saveImage")) {
                    MethodChannel.Result r8 = result;
                    r8.notImplemented();
                    break;
                }
                try {
                    Object imageObj;
                    imageObj = call.arguments;
                    byte[] imageBytes;
                    // The argument must be a raw byte array; a null argument or one of any other
                    // type is treated as missing.
                    if (imageObj instanceof byte[]) {
                        imageBytes = (byte[]) imageObj;
                    } else {
                        imageBytes = null;
                    }
                    if (imageBytes == null) {
                        throw new IllegalArgumentException("Missing poster image");
                    }
                    // Both argument checks throw into the catch below, so a missing image, an
                    // empty array and a gallery failure all reach Dart as the same save_failed
                    // error.
                    if (imageBytes.length == 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    activity.saveImageToGallery(imageBytes);
                    MethodChannel.Result r6 = result;
                    // Success is reported only after saveImageToGallery returns without throwing.
                    r6.success(Boolean.TRUE);
                } catch (Exception e) {
                    MethodChannel.Result r3 = result;
                    r3.error("save_failed", "Cannot save invitation poster", null);
                }
                break;
            }
        }
    }
}
