// Stand-in for webview_flutter_android's WebChromeClientImpl (R8 name v8.o0_2): b = its proxy API.
package v8;

public final class o0_2 {
    public final i_2 b;

    public o0_2(i_2 api) {
        this.b = api;
    }
}
