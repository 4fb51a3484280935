/*
 * Single-argument callback whose branch is picked by kind and whose only captured value is target.
 * Branches complete a Flutter MethodChannel result from a nullable error or message, run a
 * StopAction, look up a regex match group, report a connection failure to MicrophoneService, wrap
 * a kotlin Result for another callback, unlock a coroutine Mutex, open an asset file descriptor
 * from a URL, and render a collection element as text.
 */
package c7;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.zennonor.app.MicrophoneService;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;

import kotlin.Result;

import v8.i0_2;
import kotlin.collections.AbstractCollection;
import kotlin.text.MatchGroupCollection;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlinx.coroutines.sync.Mutex;

public final class DispatchFunction implements g9.l_2 {
    public final Object target;
    // Selects which callback this instance performs.
    public final int kind;

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public DispatchFunction(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object a(Object obj) {
        // Any Throwable, including a checked IOException from openFd, is rethrown unchanged
        // through sneakyThrow, which is how a() can throw it without declaring it.
        try {
            int i = this.kind;
            Unit unit = Unit.INSTANCE;
            Object target = this.target;
            switch (i) {
                case 0: {
                    MethodChannel.Result callback = (MethodChannel.Result) target;
                    Throwable th = (Throwable) obj;
                    // A null error means success with a null value; otherwise
                    // RecordEngine.reportError turns the error into the result's error reply.
                    if (th == null) {
                        callback.success(null);
                    } else {
                        RecordEngine.reportError(callback, th);
                    }
                    return unit;
                }
                case 1: {
                    StopAction stopAction = (StopAction) target;
                    stopAction.b();
                    return unit;
                }
                case 2:
                    return ((MatchGroupCollection) target).get((Integer) obj);
                case 3: {
                    MicrophoneService service = (MicrophoneService) target;
                    int intValue = (Integer) obj;
                    // obj is passed on as the int argument, together with no second value, a new
                    // IOException with a fixed message, and false.
                    service.onConnectionFailed(intValue, null, new IOException("SPP \u8fde\u63a5\u7b49\u5f85\u8d85\u65f6"), false);
                    return unit;
                }
                case 4: {
                    MethodChannel.Result result = (MethodChannel.Result) target;
                    String message = (String) obj;
                    // Mirrors case 0 for a message string: null succeeds, anything else is sent as
                    // a write_failed error with the message as its text.
                    if (message == null) {
                        result.success(null);
                    } else {
                        result.error("write_failed", message, null);
                    }
                    return unit;
                }
                case 5: {
                    g9.l_2 callback = (g9.l_2) target;
                    Result result = (Result) obj;
                    // The boxed Result is unboxed before wrapping, so i0_2 receives either the
                    // value or a Result.Failure.
                    callback.a(new i0_2(CallbackFunction.unbox(result)));
                    return unit;
                }
                case 6: {
                    Mutex waiter = (Mutex) target;
                    waiter.unlock(null);
                    return unit;
                }
                case 7: {
                    x6.j_2 loader = (x6.j_2) target;
                    aa.d assets = loader.a;
                    String url = (String) obj;
                    url.getClass();
                    Uri uri = Uri.parse(url);
                    String packageName = uri.getQueryParameter("package");
                    String assetPath;
                    // A package query parameter that passes the StringsKt.isBlank check scopes the lookup
                    // under packages/<package>/. Otherwise the URI path is looked up directly. A
                    // null path becomes an empty string in both branches.
                    if (packageName != null && !StringsKt.isBlank(packageName)) {
                        String path = uri.getPath();
                        String fileName = path != null ? path : "";
                        g8.d lookup = (g8.d) assets.c;
                        lookup.getClass();
                        String separator = File.separator;
                        // For the url a.png?package=p, getPath gives a.png, so with a / separator
                        // b receives packages/p/a.png.
                        assetPath = lookup.b("packages" + separator + packageName + separator + fileName);
                    } else {
                        String path = uri.getPath();
                        String fileName = path != null ? path : "";
                        assetPath = ((g8.d) assets.c).b(fileName);
                    }
                    // openFd throws IOException when the asset cannot be opened; it leaves a()
                    // through sneakyThrow.
                    AssetFileDescriptor descriptor = loader.b.getAssets().openFd(assetPath);
                    descriptor.getClass();
                    return descriptor;
                }
                default:
                    // Returning a marker for the collection itself keeps a collection that
                    // contains itself from recursing forever while building its string form.
                    if (obj == ((AbstractCollection) target)) {
                        return "(this Collection)";
                    }
                    return String.valueOf(obj);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
