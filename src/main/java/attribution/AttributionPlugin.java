/*
 * Flutter plugin that answers four channel methods by running each call on one background thread,
 * and keeps per-install files in the app's no-backup directory. onAttachedToEngine captures the
 * application context and registers the channel. onMethodCall checks the method name and that the
 * plugin is attached, then hands the call to the executor. loadOrCreateEvidence, guarded by a
 * process-wide lock, returns the stored installation ID and ticket, or creates them once from the
 * APK signing block. consentFile names the separate consent file.
 */
package attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.MethodTask;

public final class AttributionPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Static, so every plugin instance in the process shares it and evidence is never read and
     * created concurrently.
     */
    public static final Object lock = new Object();
    public MethodChannel channel;
    public Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so queued calls run one at a time in arrival order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new AttributionThreadFactory());

    /**
     * Upper bound on ticket size in UTF-8 bytes, shared by the APK reader and the stored-evidence
     * check.
     */
    static final int maxTicketBytes = 2048;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        MethodChannel methodChannel = new MethodChannel(
            binding.getBinaryMessenger(),
            "dev.example.attribution/native");
        methodChannel.setMethodCallHandler(this);
        channel = methodChannel;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel methodChannel = channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        channel = null;
        context = null;
        // After shutdown the executor accepts no new tasks; because context is now null, later
        // calls report SDK_DETACHED before they reach it.
        executor.shutdown();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (!Objects.equals(method, "getInstallEvidence") && !Objects.equals(method, "rememberConsent")
                && !Objects.equals(method, "hasRememberedConsent") && !Objects.equals(method, "forgetConsent")) {
            result.notImplemented();
            return;
        }
        // The context is copied to a local so that a detach on another thread after this check
        // cannot null it under the task.
        Context appContext = context;
        if (appContext == null) {
            result.error("SDK_DETACHED", "Android SDK is detached", null);
            return;
        }
        // The call is handled on the worker thread.
        executor.execute(new MethodTask(call, this, appContext, result, 7));
    }

    /**
     * Returns the evidence stored on first use; when none is stored yet, reads the ticket from
     * the APK, pairs it with a new installation ID and stores both.
     */
    public static StoredEvidence loadOrCreateEvidence(Context context) throws IOException {
        StoredEvidence evidence;
        synchronized (lock) {
            // Kept in the no-backup directory, so the evidence is excluded from Android backups.
            AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "attribution-first-evidence"));
            evidence = null;
            try (FileInputStream stream = file.openRead();
                 DataInputStream input = new DataInputStream(stream)) {
                // Record layout is int version 1, the installation ID via writeUTF, a boolean for
                // ticket presence, the ticket if present, then end of file. Any mismatch throws
                // instead of recreating the file.
                if (input.readInt() != 1) {
                    throw new IOException("Unknown evidence version");
                }
                // UUID.fromString rejects a malformed ID, and toString normalizes its form.
                String installationId = UUID.fromString(input.readUTF()).toString();
                String ticket = input.readBoolean() ? input.readUTF() : null;
                if (ticket != null
                        && (ticket.length() == 0 || ticket.getBytes(StandardCharsets.UTF_8).length > maxTicketBytes)) {
                    throw new IOException("Stored ticket has invalid length");
                }
                if (input.read() != -1) {
                    throw new IOException("Stored evidence has trailing data");
                }
                evidence = new StoredEvidence(installationId, ticket);
            } catch (FileNotFoundException e) {
                // Nothing stored yet.
            }
            // Only a missing file reaches this branch, so the APK is read once and its ticket,
            // even when null, is fixed for later calls.
            if (evidence == null) {
                String ticket = ApkSignatureReader.readAttributionTicket(context.getApplicationInfo().sourceDir);
                String installationId = UUID.randomUUID().toString();
                evidence = new StoredEvidence(installationId, ticket);
                // AtomicFile writes to a separate file; finishWrite commits it and failWrite
                // discards it, so a failed write leaves no partial record and the error
                // propagates.
                FileOutputStream stream = file.startWrite();
                try {
                    DataOutputStream output = new DataOutputStream(stream);
                    output.writeInt(1);
                    output.writeUTF(installationId);
                    output.writeBoolean(ticket != null);
                    if (ticket != null) {
                        output.writeUTF(ticket);
                    }
                    output.flush();
                    file.finishWrite(stream);
                } catch (Exception e) {
                    file.failWrite(stream);
                    throw e;
                }
            }
        }
        return evidence;
    }

    /**
     * Returns a new handle on each call to the separate consent file, also in the no-backup
     * directory.
     */
    public static AtomicFile consentFile(Context context) {
        return new AtomicFile(new File(context.getNoBackupFilesDir(), "attribution-consent-v1"));
    }
}
