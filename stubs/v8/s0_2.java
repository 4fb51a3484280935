// Stand-in for webview_flutter_android's WebViewClientImpl (R8 name v8.s0_2): a = its proxy API.
package v8;

public final class s0_2 {
    public final i_2 a;

    public s0_2(i_2 api) {
        this.a = api;
    }
}
