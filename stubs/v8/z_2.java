// Stand-in for webview_flutter_android's Pigeon reply lambdas merged by R8 (v8.z_2; kinds 21 and 22
// are the WebViewClient callbacks): the Dart side's reply goes on to the callback.
package v8;

import io.flutter.plugin.common.BasicMessageChannel;

public final class z_2 implements BasicMessageChannel.Reply<Object> {
    public final int kind;
    public final g9.l_2 callback;

    public z_2(int kind, g9.l_2 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void reply(Object reply) {
        callback.a(reply);
    }
}
