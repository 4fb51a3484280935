/*
 * Runnable whose step is picked by kind, reading its inputs from first, second and extra. One
 * branch ends a recording session after its audio source fails, one forwards an event to an l0_2
 * listener, one copies a saved APK file to a user-chosen Uri and reports the outcome on the UI
 * thread, one refreshes a media queue from a built list, and the last two relay WebView client
 * callbacks to Flutter over pigeon message channels. Construction only stores values; all work
 * happens when run is called, on whatever thread runs it.
 */
package c7;

import android.net.Uri;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import com.zennonor.app.MainActivity;

import f1.b0_2;
import f1.e0_2;
import f1.k0_2;
import f1.l0_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import m0.p0_2;

import com.google.common.collect.ImmutableList;

import app.bluetooth.connection.ApkSaveRunnable;
import app.bluetooth.connection.PendingApkSave;

import t0.c0_2;
import t0.r0_2;

import v8.s0_2;
import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;

public final class DeferredTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object extra;
    // Selects which deferred task this instance runs.
    public final int kind;

    public DeferredTask(Object first, Object second, Object extra, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.extra = extra;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object extra = this.extra;
        Object second = this.second;
        Object first = this.first;
        switch (i) {
            case 0: {
                k7.h_2 recordController = ((RecordEngine) first).recorder;
                l7.a_2 source = (l7.a_2) second;
                Throwable th = ((l7.c_2) ((l7.d) extra)).a;
                recordController.getClass();
                source.getClass();
                th.getClass();
                k7.g_2 recordSession = recordController.e;
                // Only the session whose source raised the error is ended; clearing e before
                // calling c means a second error from the same source finds no session and is
                // ignored.
                if (recordSession != null && source == recordSession.a) {
                    recordController.e = null;
                    k7.h_2.c(recordController, recordSession, false, th, new RecorderCallback(7, recordController, th), 2);
                }
                return;
            }
            case 1: {
                k0_2 event = (k0_2) first;
                b0_2 payload = (b0_2) extra;
                ((l0_2) second).c(event.a, event.b, payload);
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) first;
                Uri uri = (Uri) second;
                PendingApkSave pending = (PendingApkSave) extra;
                try {
                    OutputStream output = activity.getContentResolver().openOutputStream(uri, "w");
                    // openOutputStream can return null, which is turned into an IOException so the
                    // failure branch reports it.
                    if (output == null) {
                        throw new IOException("Cannot write APK to selected destination");
                    }
                    try {
                        FileInputStream input = new FileInputStream(pending.apkFile);
                        try {
                            // On a copy error, input is closed with that error kept as primary,
                            // and the error is rethrown to the outer block, which closes output
                            // the same way.
                            ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable copyError) {
                            CloseableKt.closeFinally(input, copyError);
                            throw copyError;
                        }
                        input.close();
                    } catch (Throwable writeError) {
                        CloseableKt.closeFinally(output, writeError);
                        throw writeError;
                    }
                    output.close();
                    // ApkSaveRunnable kind 0 is posted only after both streams closed without
                    // error; any Exception along the way, including the null stream, posts kind 1
                    // instead.
                    activity.runOnUiThread(new ApkSaveRunnable(pending, 0));
                } catch (Exception e) {
                    activity.runOnUiThread(new ApkSaveRunnable(pending, 1));
                }
                return;
            }
            case 3: {
                r0_2 source = (r0_2) first;
                ImmutableList.Builder builder = (ImmutableList.Builder) second;
                e0_2 periodId = (e0_2) extra;
                u0.d holder = source.c;
                ImmutableList items = builder.build();
                n4.c_2 queue = holder.d;
                c0_2 timelineOwner = holder.p;
                timelineOwner.getClass();
                queue.getClass();
                // The queue keeps an immutable copy of the list; e and f are updated only for a
                // non-empty list, so an empty list leaves the previous first item and periodId in
                // place.
                queue.b = ImmutableList.copyOf(items);
                if (!items.isEmpty()) {
                    queue.e = (e0_2) items.get(0);
                    periodId.getClass();
                    queue.f = periodId;
                }
                // d_2 is computed from the timeline owner only while it is still null, then s
                // refreshes the queue with timelineOwner.l().
                if (((e0_2) queue.d_2) == null) {
                    queue.d_2 = n4.c_2.i(timelineOwner, (ImmutableList) queue.b, (e0_2) queue.e, (p0_2) queue.a);
                }
                queue.s(timelineOwner.l());
                return;
            }
            case 4: {
                s0_2 client = (s0_2) first;
                WebView view = (WebView) second;
                ClientCertRequest request = (ClientCertRequest) extra;
                v8.i_2 api = client.a;
                e7.a_2 reply = new e7.a_2(6);
                api.getClass();
                view.getClass();
                request.getClass();
                ea.l_2 registrar = api.a;
                registrar.getClass();
                // The message is sent only when d(client) accepts the client; it carries client,
                // view and request in that order, and the reply goes to a v8.z_2 of kind 21
                // wrapping reply.
                if (!((v8.c_2) registrar.c).d(client)) {
                    ResultKt.createFailure(new v8.a_2("missing-instance-error",
                            "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.",
                            ""));
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) registrar.b;
                    MessageCodec codec = registrar.b();
                    new BasicMessageChannel(messenger,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                            codec, null).send(CollectionsKt.listOf(client, view, request), new v8.z_2(21, reply));
                }
                return;
            }
            default: {
                s0_2 client = (s0_2) first;
                WebView view = (WebView) second;
                WebResourceRequest request = (WebResourceRequest) extra;
                v8.i_2 api = client.a;
                e7.a_2 reply = new e7.a_2(6);
                api.getClass();
                view.getClass();
                request.getClass();
                ea.l_2 registrar = api.a;
                registrar.getClass();
                // Same flow as the certificate request, but on the requestLoading channel with a
                // reply handler of kind 22.
                if (!((v8.c_2) registrar.c).d(client)) {
                    ResultKt.createFailure(new v8.a_2("missing-instance-error",
                            "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.",
                            ""));
                } else {
                    BinaryMessenger messenger = (BinaryMessenger) registrar.b;
                    MessageCodec codec = registrar.b();
                    new BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec,
                            null).send(CollectionsKt.listOf(client, view, request), new v8.z_2(22, reply));
                }
                return;
            }
        }
    }
}
