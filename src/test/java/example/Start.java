/*
 * Turns command-line calls into method-channel traffic for one Robolectric run and prints every
 * reply, stream event and message sent back to Dart. main collects the call lines, passes them in
 * the example.calls system property, which reaches App however the runner loads it, and exits 0 or
 * 1 from the JUnit result. App.run starts the activity, subscribes to microphone events, and sends
 * the calls in order, each waiting for its reply; fromJson shapes the JSON arguments and show
 * prints replies.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennonor.app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs MainActivity under Robolectric and plays the Dart side. Each argument
 * is one call, "CHANNEL METHOD [JSON arguments]" (a JSON array of numbers arrives as bytes, as a
 * Uint8List does); "@FILE" reads one call a line. With no arguments it sends the calls below.
 */
public final class Start {
    static final String[] DEFAULT_CALLS = {
        "zennonor/floating_lyrics hasPermission",
        "zennonor/microphone status",
        "dev.example.attribution/native getInstallEvidence",
        "zennonor/app_update openDownloads",
        "zennonor/poster saveImage [137, 80, 78, 71, 13, 10, 26, 10]",
    };

    public static void main(String[] args) throws Exception {
        List<String> calls = new ArrayList<>();
        for (String arg : args) {
            // Lines of an @FILE are all added, blank ones included; run skips any line without
            // both a channel and a method.
            if (arg.startsWith("@")) {
                calls.addAll(Files.readAllLines(Paths.get(arg.substring(1))));
            } else if (!arg.isBlank()) {
                calls.add(arg);
            }
        }
        // Calls are joined with newlines, so a single call cannot contain one.
        System.setProperty("example.calls", String.join("\n", calls.isEmpty() ? Arrays.asList(DEFAULT_CALLS) : calls));
        System.exit(JUnitCore.runClasses(App.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class App {
        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
            // Subscribes before any call, so microphone events sent during the calls are printed
            // as they come.
            dart.listen("zennonor/microphone_events", null, new EventChannel.EventSink() {
                @Override public void success(Object event) { System.out.println("event: " + event); }
                @Override public void error(String code, String message, Object details) { System.out.println("event error: " + code + " " + message); }
                @Override public void endOfStream() { System.out.println("event stream ended"); }
            });
            for (String line : System.getProperty("example.calls").split("\n")) {
                // The split is capped at three parts so JSON containing spaces stays whole, e.g.
                // "zennonor/poster saveImage [1, 2]" gives the channel, the method and "[1, 2]".
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length < 2) {
                    continue;
                }
                // nextValue parses only the first JSON value; text after it is ignored.
                Object arguments = parts.length == 3 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
                // A one-element array lets the anonymous Result write the reply it is given.
                String[] reply = new String[1];
                MethodChannel.Result result = new MethodChannel.Result() {
                    @Override public void success(Object value) { reply[0] = "success: " + show(value); }
                    @Override public void error(String code, String message, Object details) { reply[0] = "error: " + code + " (" + message + ")"; }
                    @Override public void notImplemented() { reply[0] = "notImplemented"; }
                };
                if (!dart.invokeMethod(parts[0], parts[1], arguments, result)) {
                    reply[0] = "no handler on " + parts[0];
                }
                // Replies that come from a worker thread arrive through the main looper.
                for (long end = System.currentTimeMillis() + 10_000; reply[0] == null && System.currentTimeMillis() < end; ) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                System.out.println(parts[0] + " " + parts[1] + " -> " + (reply[0] == null ? "no reply" : reply[0]));
            }
            // One last idle delivers anything still queued for Dart before dart.sent is printed.
            shadowOf(Looper.getMainLooper()).idle();
            for (String sent : dart.sent) {
                System.out.println("to Dart: " + sent);
            }
        }
    }

    /**
     * Objects become HashMaps, recursively, and JSON null becomes null; any array becomes a byte[]
     * by casting each int, so 137 turns into -119 and 200 into -56, and nested arrays or
     * non-numeric elements make getInt throw.
     */
    static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            byte[] bytes = new byte[array.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) array.getInt(i);
            }
            return bytes;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * A byte[] has no readable toString, so it is printed as a list of its signed values.
     */
    static String show(Object value) {
        return value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value);
    }
}
