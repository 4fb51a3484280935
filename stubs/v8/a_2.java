// Stand-in for webview_flutter_android's AndroidWebKitError (R8 name v8.a_2): code, message, details.
package v8;

public final class a_2 extends RuntimeException {
    public final String code;
    public final Object details;

    public a_2(String code, String message, String details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
