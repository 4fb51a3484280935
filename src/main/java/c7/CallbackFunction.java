/*
 * Single-argument callback whose branch is picked by kind; each branch casts first and second,
 * captured at construction, and the call argument obj to the types it expects. Branches build an
 * encoder from a recording config, forward recorder messages or errors, pass an error to an
 * encoder, answer a WebView JavaScript prompt, and report a failed share to a Flutter result.
 */
package c7;

import android.content.Context;
import android.support.v4.media.session.v;
import android.webkit.JsPromptResult;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

import kotlin.Result;

import v8.i0_2;
import v8.o0_2;
import kotlin.Unit;

public final class CallbackFunction implements g9.l_2 {
    // Selects which callback this instance performs.
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackFunction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object a(Object obj) {
        int i = this.kind;
        Object second = this.second;
        Object first = this.first;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0: {
                j7.c_2 config = (j7.c_2) obj;
                config.getClass();
                // When config.i is set the encoder gets the Context; otherwise l7.m_2 gets a bound
                // reference that routes capture events to RecordEngine.onCaptureEvent.
                if (config.i) {
                    return new l7.f_2((Context) first, config);
                }
                return new l7.m_2(config, new BoundMethodReference(2, (RecordEngine) second, RecordEngine.class, "onCaptureEvent", "onCaptureEvent(Lcom/llfbandit/record/record/recorder/engine/CaptureEngine;Lcom/llfbandit/record/record/recorder/engine/CaptureEvent;)V", 0, 0, 0));
            }
            case 1: {
                k7.h_2 recordController = (k7.h_2) first;
                g9.l_2 callback = (g9.l_2) second;
                String message = (String) obj;
                ((v) recordController.a.d_2).N();
                callback.a(message);
                return unit;
            }
            case 2: {
                g9.l_2 callback = (g9.l_2) first;
                h9.q_2 holder = (h9.q_2) second;
                Throwable th = (Exception) obj;
                Throwable stored = (Throwable) holder.a;
                // An error already stored in the holder wins over the exception passed in.
                if (stored != null) {
                    th = stored;
                }
                callback.a(th);
                return unit;
            }
            case 3: {
                l7.m_2 encoder = (l7.m_2) first;
                l7.k_2 state = (l7.k_2) ((l7.l_2) second);
                encoder.e(state.a, (Throwable) obj, state.b);
                return unit;
            }
            case 4: {
                o0_2 chromeClient = (o0_2) first;
                JsPromptResult promptResult = (JsPromptResult) second;
                i0_2 response = (i0_2) obj;
                // When response.d is set, the error in response.c goes to ea.l_2.e and the prompt
                // is neither confirmed nor cancelled; otherwise a non-null string confirms the
                // prompt and null cancels it.
                if (response.d) {
                    ea.l_2 registrar = chromeClient.b.a;
                    Throwable error = response.c;
                    Objects.requireNonNull(error);
                    registrar.getClass();
                    ea.l_2.e(error);
                } else {
                    String str = (String) response.b;
                    if (str != null) {
                        promptResult.confirm(str);
                    } else {
                        promptResult.cancel();
                    }
                }
                return null;
            }
            default: {
                y1.b_2 share = (y1.b_2) first;
                MethodChannel.Result result = (MethodChannel.Result) second;
                Object value = unbox(obj);
                Throwable error = value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
                // Only a failed Result does anything here: the share state's flag is set, its a
                // field is cleared, and the result gets a Share failed error; a success returns
                // Unit without touching the result.
                if (error != null) {
                    y7.b_2 shareState = (y7.b_2) share.b;
                    shareState.b.set(true);
                    shareState.a = null;
                    result.error("Share failed", error.getMessage(), error);
                }
                return unit;
            }
        }
    }

    // A boxed kotlin.Result's inner value (a Result.Failure on failure); Java cannot name unbox-impl.
    static Object unbox(Object result) {
        try {
            return Result.class.getMethod("unbox-impl").invoke(result);
        } catch (ReflectiveOperationException e) {
            // A missing or failing unbox-impl surfaces as an IllegalStateException wrapping the
            // reflective error.
            throw new IllegalStateException(e);
        }
    }
}
