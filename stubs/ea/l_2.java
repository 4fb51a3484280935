// Stand-in for webview_flutter_android's Pigeon proxy-API registrar (R8 name ea.l_2, as c7 uses it):
// b = the binary messenger, c = the instance manager (v8.c_2), b() = the codec, e = log an error.
package ea;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public final class l_2 {
    public final Object b;
    public final Object c;
    private final MessageCodec<Object> codec = new MessageCodec<Object>() {
    };

    public l_2(BinaryMessenger messenger, v8.c_2 instances) {
        this.b = messenger;
        this.c = instances;
    }

    public MessageCodec<Object> b() {
        return codec;
    }

    public static void e(Throwable error) {
        Log.e("PigeonProxyApiRegistrar", error.getClass().getSimpleName() + ", Message: " + error.getMessage(), error);
    }
}
