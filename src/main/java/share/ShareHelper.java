/*
 * Holds what a share needs across calls: the app context, the activity while one is attached, the
 * IO dispatcher and two lazily built values. shareCacheFolder names the copy folder,
 * mimeTypePrefix makes a MIME type coarser, and a starts the chooser.
 */
package share;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Dispatchers;

/**
 * The share plugin's side of a share: where shared files are copied, the provider that hands them
 * out, and the chooser started from the attached activity, or from the app while none is.
 */
public final class ShareHelper {
    public final Context context;
    public Activity activity;
    /** The files are read and copied off the main thread. */
    public final CoroutineContext e = Dispatchers.getIO();
    public final Memo<String> providerAuthority;
    /** The chooser fills in the picked app, so its PendingIntent is mutable where that is asked. */
    public final Memo<Integer> immutabilityFlag =
            new Memo<>(() -> Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);

    public ShareHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Built on first use from the package name: "com.example.app" gives
        // "com.example.app.flutter.share_provider".
        this.providerAuthority = new Memo<>(() -> context.getPackageName() + ".flutter.share_provider");
    }

    public File shareCacheFolder() {
        // Only names cacheDir/share_plus; the folder is not created here.
        return new File(context.getCacheDir(), "share_plus");
    }

    /** The part of a MIME type before the slash, "*" when it has none. */
    public static String mimeTypePrefix(String mimeType) {
        // Example: "image/png" gives "image"; "text" and null give "*".
        if (mimeType == null || !mimeType.contains("/")) {
            return "*";
        }
        return mimeType.substring(0, mimeType.indexOf('/'));
    }

    /** Starts the chooser: over the activity, or as a new task of the app. */
    public static void a(ShareHelper share, Intent chooser) {
        if (share.activity != null) {
            share.activity.startActivity(chooser);
        } else {
            // Android requires NEW_TASK to start an activity from a context that is not an
            // activity, and throws without it.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.context.startActivity(chooser);
        }
    }

    /** A value worked out once, on first use (as Kotlin's lazy). */
    public static final class Memo<T> {
        private Function0<T> initializer;
        private T value;

        Memo(Function0<T> initializer) {
            this.initializer = initializer;
        }

        public synchronized T getValue() {
            // initializer doubles as the done flag, so a null result is still cached. If the
            // initializer throws, it stays set and the next call tries again.
            if (initializer != null) {
                value = initializer.invoke();
                initializer = null;
            }
            return value;
        }
    }
}
