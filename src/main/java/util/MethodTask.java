/*
 * Answers one Flutter method call away from the main thread. getInstallEvidence replies with a map
 * of the stored installation id and ticket, and the three consent methods write, read or delete an
 * AtomicFile. Every path ends in one call to success or error. Both post to the plugin's main
 * handler, so the MethodChannel.Result is always answered on that handler's thread and never on
 * the thread that runs the task.
 */
package util;

import android.content.Context;
import android.util.AtomicFile;

import attribution.AttributionPlugin;
import attribution.StoredEvidence;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one attribution call on the plugin's worker thread and answers on the plugin's main
 * handler. Only kind 7 (the attribution plugin's four methods) is constructed.
 */
public final class MethodTask implements Runnable {
    public final MethodCall call;
    public final AttributionPlugin plugin;
    public final Context appContext;
    public final MethodChannel.Result result;
    public final int kind;

    public MethodTask(MethodCall call, AttributionPlugin plugin, Context appContext, MethodChannel.Result result, int kind) {
        this.call = call;
        this.plugin = plugin;
        this.appContext = appContext;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only getInstallEvidence is tested by name here; every other method falls through to the
        // consent switch.
        String method = call.method;
        if ("getInstallEvidence".equals(method)) {
            try {
                StoredEvidence evidence = AttributionPlugin.loadOrCreateEvidence(appContext);
                Map<String, Object> reply = new HashMap<>();
                reply.put("installationId", evidence.installationId);
                // Null when the APK carried no ticket.
                reply.put("ticket", evidence.ticket);
                success(reply);
            } catch (Exception e) {
                // A corrupt evidence file or an unreadable APK is answered, never thrown.
                error("EVIDENCE_UNAVAILABLE", String.valueOf(e));
            }
            return;
        }
        // The consent file holds the single byte 1 while consent is remembered.
        AtomicFile file = AttributionPlugin.consentFile(appContext);
        try {
            switch (method) {
                case "rememberConsent": {
                    // AtomicFile writes to a separate file that finishWrite commits, so a failed
                    // write leaves the remembered value as it was.
                    FileOutputStream stream = file.startWrite();
                    try {
                        stream.write(1);
                        file.finishWrite(stream);
                    } catch (Exception e) {
                        // failWrite drops the partial write, and the rethrow sends the failure to
                        // the outer catch, which answers CONSENT_UNAVAILABLE.
                        file.failWrite(stream);
                        throw e;
                    }
                    success(null);
                    return;
                }
                case "hasRememberedConsent": {
                    boolean remembered;
                    try (FileInputStream stream = file.openRead()) {
                        // An empty file reads -1, so it counts as not remembered, the same as a
                        // missing file.
                        remembered = stream.read() == 1;
                    } catch (FileNotFoundException e) {
                        remembered = false;
                    }
                    success(remembered);
                    return;
                }
                default: {
                    // forgetConsent; the plugin hands on no other method.
                    file.delete();
                    success(null);
                    return;
                }
            }
        } catch (Exception e) {
            error("CONSENT_UNAVAILABLE", String.valueOf(e));
        }
    }

    private void success(Object value) {
        // The value is captured now and delivered later; the Result is touched only inside the
        // posted runnable.
        plugin.mainHandler.post(() -> result.success(value));
    }

    private void error(String code, String message) {
        plugin.mainHandler.post(() -> result.error(code, message, null));
    }
}
