// Stand-in for webview_flutter_android's ResultCompat (R8 name v8.i0_2), built from an unboxed
// kotlin.Result: b = the value, c = the exception, d = isFailure.
package v8;

import kotlin.Result;

public final class i0_2 {
    public final Object b;
    public final Throwable c;
    public final boolean d;

    public i0_2(Object unboxedResult) {
        this.d = unboxedResult instanceof Result.Failure;
        this.c = d ? ((Result.Failure) unboxedResult).exception : null;
        this.b = d ? null : unboxedResult;
    }
}
