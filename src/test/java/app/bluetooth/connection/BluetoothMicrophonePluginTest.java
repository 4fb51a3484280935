/*
 * Drives the microphone plugin end to end under Robolectric. setUp builds a real MainActivity so
 * that its Flutter engine registers the plugin. The tests then invoke methods through the
 * DartExecutor as Dart would, and record every event map that reaches the sink. Shadowed adapter,
 * devices, RFCOMM sockets, audio manager and main looper play the hardware. waitFor polls the
 * looper while background threads work, and advance moves the looper clock to fire timeouts and
 * retries. Services the plugin starts are caught as intents and started through start, so each
 * test decides when MicrophoneService sees a request.
 */
package app.bluetooth.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.zennonor.app.MainActivity;
import com.zennonor.app.MicrophoneService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

/** Jobs 7 to 12: the app's engine plays Dart on the microphone channels; Robolectric's shadows are the radio and the receiver. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMicrophonePluginTest {
    /**
     * ADDRESS is the bonded device named Mic. OTHER is left unbonded unless a test bonds it.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String OTHER = "00:11:22:33:44:66";

    /**
     * Counts every answer, so a test can tell a reply that never came from a reply that came
     * twice. The error code and its text are kept apart.
     */
    static final class Reply implements MethodChannel.Result {
        int answers;
        Object value;
        String error;
        String message;

        @Override public void success(Object result) { value = result; answers++; }
        @Override public void error(String code, String text, Object details) { error = code; message = text; answers++; }
        @Override public void notImplemented() { error = "notImplemented"; answers++; }
    }

    /**
     * Every event is cast to a Map. Error and end-of-stream callbacks are dropped, so only success
     * events are recorded.
     */
    static EventChannel.EventSink collect(List<Map<?, ?>> into) {
        return new EventChannel.EventSink() {
            @Override public void success(Object event) { into.add((Map<?, ?>) event); }
            @Override public void error(String code, String message, Object details) { }
            @Override public void endOfStream() { }
        };
    }

    final List<Map<?, ?>> events = new ArrayList<>();
    final EventChannel.EventSink sink = collect(events);
    Application app;
    BluetoothAdapter adapter;
    BluetoothDevice device;
    ActivityController<MainActivity> activity;
    DartExecutor dart;
    ServiceController<MicrophoneService> service;
    BluetoothSocket socket;
    /**
     * Set by the test that destroys the activity itself, so that tearDown does not destroy it a
     * second time.
     */
    boolean detached;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any adapter call; pairDeviceAndItsRefusals shows
        // that the plugin refuses without BLUETOOTH_CONNECT.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Mic");
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // setup() drives the activity through create, start and resume, so the engine and its
        // channels exist before the next line reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        dart = activity.get().getFlutterEngine().getDartExecutor();
        // The assert requires the events channel to be handled; listening here also makes the
        // first recorded state the one sent on subscribe.
        assertTrue(dart.listen("zennonor/microphone_events", null, sink));
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the activity detaches the plugin; disconnectByConnectionIdAndDetach has
        // already done this and set detached.
        if (!detached) activity.destroy();
        if (service != null) service.destroy();
        // Ends the far end's stream, so a reader thread left in read() finishes.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The same UUID yields the socket the service used, so closing its feeder reaches the
        // service's reader.
        shadowOf(device.createRfcommSocketToServiceRecord(MicrophoneService.SPP_UUID)).getInputStreamFeeder().close();
    }

    static void idle() {
        // Runs every task already due, without moving the clock, so delayed timeouts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        // Moves the looper clock, running every post whose delay falls within the span; for
        // example advance(1) after advance(14_999) reaches a 15 000 ms post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (without moving its clock) until the background threads' work shows. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 5 ms sleeps, about 2 s, before the assert fails; the failure
        // message includes the events seen so far.
        for (int i = 0; ; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out: " + events, i < 400);
            Thread.sleep(5);
        }
    }

    /**
     * The assert only checks that a handler took the call. The reply may still be unanswered,
     * which workOfAChangedLinkIsDropped relies on.
     */
    Reply send(String method, Object arguments) {
        Reply reply = new Reply();
        assertTrue(dart.invokeMethod("zennonor/microphone", method, arguments, reply));
        return reply;
    }

    Reply call(String method, Object arguments) throws InterruptedException {
        Reply reply = send(method, arguments);
        // Blocks until the first answer, success or error, has been posted and run on the main
        // looper.
        waitFor(() -> reply.answers > 0);
        return reply;
    }

    /** connect, then the host starts the service with the intent the plugin sent. */
    MicrophoneService connect(long connectionId) throws InterruptedException {
        assertNull(call("connect", Map.of("address", ADDRESS, "connectionId", connectionId)).error);
        // The plugin does not start the service itself in this environment, so the intent it sent
        // is taken back and handed to start.
        return start(shadowOf(app).getNextStartedService());
    }

    MicrophoneService start(Intent intent) {
        // The first start builds and creates the service with start id 1. Later intents go to the
        // same instance with start id 2, as the system would redeliver a start command to a
        // running service.
        service = service == null
                ? Robolectric.buildService(MicrophoneService.class, intent).create().startCommand(0, 1)
                : service.withIntent(intent).startCommand(0, 2);
        return service.get();
    }

    MicrophoneService connected(long connectionId) throws Exception {
        MicrophoneService started = connect(connectionId);
        // Looked up after connect, the shadow returns the socket the service opened, so feed and
        // the output sink reach its link.
        socket = device.createRfcommSocketToServiceRecord(MicrophoneService.SPP_UUID);
        waitFor(() -> "connected".equals(lastState()));
        return started;
    }

    List<Object> values(String event, String key) {
        List<Object> out = new ArrayList<>();
        // Values are kept in event order; an event without the key contributes null.
        for (Map<?, ?> e : events) if (event.equals(e.get("event"))) out.add(e.get(key));
        return out;
    }

    Map<?, ?> last(String event) {
        Map<?, ?> found = null;
        // The last matching event wins; the result is null if none was sent.
        for (Map<?, ?> e : events) if (event.equals(e.get("event"))) found = e;
        return found;
    }

    String lastState() {
        Map<?, ?> state = last("state");
        return state == null ? null : (String) state.get("state");
    }

    /** The receiver at the far end sends bytes; flush wakes the reader at once. */
    void feed(byte[] bytes) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write(bytes);
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling lets the registered receivers run before the caller asserts on events.
        idle();
    }

    AudioDeviceInfo output(int type) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        // Passing true fires the audio device callbacks, which the idle then runs, so each added
        // output yields an audio_devices_changed event.
        shadowOf(app.getSystemService(AudioManager.class)).addOutputDevice(info, true);
        idle();
        return info;
    }

    @Test
    public void statusPairedAndAudioDevicesAndSettings() throws Exception {
        Map<?, ?> status = (Map<?, ?>) call("status", null).value;
        assertEquals(true, status.get("enabled"));
        // The status reports the same wait timeout as TimeoutConstants, not a copy of it.
        assertEquals(TimeoutConstants.timeoutMillis, status.get("connectionWaitTimeoutMs"));

        BluetoothDevice amp = adapter.getRemoteDevice(OTHER);
        shadowOf(amp).setName("Amp");
        shadowOf(adapter).setBondedDevices(Set.of(device, amp));
        // Amp comes first although its address is the larger one, so the list is not ordered by
        // address.
        assertEquals(List.of(Map.of("name", "Amp", "address", OTHER), Map.of("name", "Mic", "address", ADDRESS)),
                call("pairedDevices", null).value);

        // The two BLE outputs share name, address and profile: one row; the speaker gives none.
        output(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        output(AudioDeviceInfo.TYPE_BLE_HEADSET);
        output(AudioDeviceInfo.TYPE_BLE_SPEAKER);
        output(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        // Four outputs give four change events, including the built-in speaker that yields no row.
        assertEquals(4, values("audio_devices_changed", "event").size());
        List<?> audio = (List<?>) call("connectedAudioDevices", null).value;
        // Two rows result: the A2DP output and the merged BLE one.
        assertEquals(2, audio.size());
        assertEquals("ble", ((Map<?, ?>) audio.get(1)).get("profile"));

        Map<?, ?> playback = (Map<?, ?>) call("playbackAudioState", null).value;
        // These are the AudioDeviceInfo type codes of the outputs in the order they were added: 8
        // for A2DP, 26 for the BLE headset, 27 for the BLE speaker and 2 for the built-in speaker.
        assertEquals(List.of(8, 26, 27, 2), playback.get("availableOutputTypes"));
        // There is no SPP link yet, so the key is absent rather than null.
        assertFalse(playback.containsKey("sppState"));

        assertNull(call("openBluetoothSettings", null).error);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void discoveryAndTheReceiverEvents() throws Exception {
        assertNull(call("startDiscovery", null).error);
        // Scanning is reported only when the broadcast below arrives, not when the call returns.
        assertTrue(adapter.isDiscovering());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals(List.of(true), values("discovery", "scanning"));

        BluetoothDevice amp = adapter.getRemoteDevice(OTHER);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, amp)
                .putExtra(BluetoothDevice.EXTRA_NAME, "Amp").putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
        // The RSSI extra is sent as a short and comes back as the int -40. bonded is false because
        // OTHER is not among the bonded devices.
        assertEquals(Map.of("event", "device", "name", "Amp", "address", OTHER, "bonded", false, "rssi", -40), last("device"));
        // No EXTRA_NAME is sent, so the name Mic must come from the device itself.
        broadcast(new Intent(BluetoothDevice.ACTION_NAME_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("Mic", last("device_name").get("name"));
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, amp)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING));
        assertEquals(true, last("bond").get("bonding"));
        // Even without an EXTRA_STATE extra the broadcast produces an event.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertTrue(last("bluetooth_state_changed") != null);

        assertNull(call("stopDiscovery", null).error);
        assertFalse(adapter.isDiscovering());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Events accumulate, so the start and the finish of one scan read true and then false.
        assertEquals(List.of(true, false), values("discovery", "scanning"));

        // Refused while Bluetooth audio is connected, then while a connect request is pending.
        AudioDeviceInfo headset = output(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        // A connected A2DP output makes discovery fail with code microphone_failed.
        assertEquals("microphone_failed", call("startDiscovery", null).error);
        shadowOf(app.getSystemService(AudioManager.class)).removeOutputDevice(headset, false);
        // The connect request stays pending because its service is never started, and that alone
        // is enough to refuse discovery with the message below.
        assertNull(call("connect", Map.of("address", ADDRESS, "connectionId", 1L)).error);
        assertEquals("设备正在连接或已连接，请先断开后再搜索新设备", call("startDiscovery", null).message);
        // The refusal did not start a scan; the earlier stopDiscovery is still in effect.
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void pairDeviceAndItsRefusals() throws Exception {
        // An empty argument map fails before any device lookup.
        assertEquals("缺少设备地址", call("pairDevice", Collections.emptyMap()).message);
        BluetoothDevice amp = adapter.getRemoteDevice(OTHER);
        // The shadow reports the bond as not created until setCreatedBond(true), so the first
        // request is refused.
        assertEquals("microphone_failed", call("pairDevice", Map.of("address", OTHER)).error);
        shadowOf(amp).setCreatedBond(true);
        assertNull(call("pairDevice", Map.of("address", OTHER)).error);
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth off, a request that succeeded a moment before is refused with the enable
        // message.
        assertEquals("请先开启系统蓝牙", call("pairDevice", Map.of("address", OTHER)).message);
        // Without the connect permission the checks refuse like the others.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Reply refused = call("pairedDevices", null);
        assertEquals("microphone_failed", refused.error);
        assertEquals("请授权附近设备连接权限", refused.message);
    }

    @Test
    public void connectStreamsStateBytesAndDiagnosticsUntilBluetoothGoesOff() throws Exception {
        MicrophoneService running = connected(7);
        // The running service shows a foreground notification with id 2032.
        assertEquals(2032, shadowOf(running).getLastForegroundNotificationId());
        // The first disconnected is the state replayed when setUp subscribed; connecting and
        // connected follow from this connect.
        assertEquals(List.of("disconnected", "connecting", "connected"), values("state", "state"));
        assertEquals(List.of("connect_attempt", "socket_connected"), values("diagnostic", "phase"));

        feed(new byte[] {1, 2, 3});
        waitFor(() -> last("bytes") != null);
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) last("bytes").get("bytes"));
        // Bytes carry the link's connectionId, boxed as a Long because it was passed as 7L.
        assertEquals(7L, last("bytes").get("connectionId"));
        assertEquals("connected", ((Map<?, ?>) call("playbackAudioState", null).value).get("sppState"));

        // The connect timeout was disarmed when the socket came up.
        advance(16_000);
        assertEquals("connected", lastState());

        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals("disconnected", lastState());
        assertEquals("bluetooth_off", last("diagnostic").get("detail"));
        // A Bluetooth-off broadcast ends the link and also clears the pending request gate.
        assertNull(MicrophoneService.requestGate.current);
    }

    @Test
    public void sendChecksTheModeFrameThenWrites() throws Exception {
        // Before any connect, send is refused with a message and no socket write.
        assertEquals("SPP 未连接", call("send", Map.of("bytes", new byte[] {1})).message);
        connected(1);
        // Each frame differs from a valid one in one place: mode A4, a last byte that is not the
        // mode, a non-zero fourth byte, a second header byte of 54, or only four bytes.
        byte[][] invalid = {
            {(byte) 0xAA, 0x55, (byte) 0xA4, 0, (byte) 0xA4}, {(byte) 0xAA, 0x55, (byte) 0xA1, 0, (byte) 0xA2},
            {(byte) 0xAA, 0x55, (byte) 0xA1, 1, (byte) 0xA1}, {(byte) 0xAA, 0x54, (byte) 0xA1, 0, (byte) 0xA1},
            {(byte) 0xAA, 0x55, (byte) 0xA1, 0}};
        for (byte[] frame : invalid) assertEquals("invalid_frame", call("send", Map.of("bytes", frame)).error);
        InputStream farEnd = shadowOf(socket).getOutputStreamSink();
        // Valid frames are AA 55, then the mode, then 00, then the mode again, for the modes A1,
        // A2, A3 and A5.
        for (int mode : new int[] {0xA1, 0xA2, 0xA3, 0xA5}) {
            byte[] frame = {(byte) 0xAA, 0x55, (byte) mode, 0, (byte) mode};
            Reply reply = call("send", Map.of("bytes", frame));
            assertEquals(1, reply.answers);
            assertNull(reply.error);
            // The far end receives exactly the five bytes of each frame, in order.
            assertArrayEquals(frame, farEnd.readNBytes(5));
        }

        // Closing the far end makes the next write fail with the pipe's own message; the link then
        // moves to reconnecting and stops accepting sends.
        farEnd.close();
        Reply failed = call("send", Map.of("bytes", new byte[] {(byte) 0xAA, 0x55, (byte) 0xA1, 0, (byte) 0xA1}));
        assertEquals("write_failed", failed.error);
        assertEquals("Pipe closed", failed.message);
        assertEquals("reconnecting", lastState());
        assertEquals("not_connected", call("send", Map.of("bytes", new byte[] {1})).error);
    }

    @Test
    public void disconnectByConnectionIdAndDetach() throws Exception {
        // Blocking connect keeps the first request's socket in connecting, so two requests
        // overlap.
        shadowOf(device.createRfcommSocketToServiceRecord(MicrophoneService.SPP_UUID)).blockConnect();
        assertNull(call("connect", Map.of("address", ADDRESS, "connectionId", 1L)).error);
        // The first intent is held back, and only the second is started right away by connect(2).
        Intent first = shadowOf(app).getNextStartedService();
        connect(2);
        // The first request's start comes late: the gate holds the second, so it does nothing.
        start(first);
        assertEquals(List.of("disconnected", "connecting"), values("state", "state"));
        // The second request owns the state events while the first intent arrives late.
        assertEquals(2L, last("state").get("connectionId"));

        // A disconnect naming the stale id 1 changes nothing, because request 2 is current.
        assertNull(call("disconnect", Map.of("connectionId", 1L)).error);
        assertEquals("connecting", lastState());
        assertEquals(2L, MicrophoneService.requestGate.current.connectionId);
        List<Map<?, ?>> second = new ArrayList<>();
        // A new listener gets the current state first, carrying connectionId 2.
        dart.listen("zennonor/microphone_events", null, collect(second));
        assertEquals(2L, second.get(0).get("connectionId"));
        assertEquals("connecting", second.get(0).get("state"));

        // A disconnect without a connectionId ends whatever is current and stops the service.
        assertNull(call("disconnect", Map.of()).error);
        assertEquals("disconnected", second.get(second.size() - 1).get("state"));
        assertNull(MicrophoneService.requestGate.current);
        assertTrue(shadowOf(app).getNextStoppedService() != null);

        // A late end of the old link releases only its own request, so the next one still starts.
        assertNull(call("connect", Map.of("address", ADDRESS, "connectionId", 3L)).error);
        // Bluetooth going off here belongs to the ended link, so pending request 3 stays in the
        // gate.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(3L, MicrophoneService.requestGate.current.connectionId);
        start(shadowOf(app).getNextStartedService());
        assertTrue(service.get().active);
        assertEquals(3L, service.get().connectionId);
        activity.destroy();
        detached = true;
        // After the activity is destroyed, invokeMethod and listen return false, meaning no
        // handler remains.
        assertFalse(dart.invokeMethod("zennonor/microphone", "status", null, new Reply()));
        assertFalse(dart.listen("zennonor/microphone_events", null, sink));
        assertNull(MicrophoneService.eventSink);
        assertNull(MicrophoneService.requestGate.current);
        // Detaching also clears the static sink and the gate, and deactivates the running service.
        assertFalse(service.get().active);
    }

    @Test
    public void connectTimesOutAfter15sThenRetriesAfter1And2And4s() throws Exception {
        // The socket is fetched and blocked before connect, so the service's attempt hangs until
        // the timeout fires.
        socket = device.createRfcommSocketToServiceRecord(MicrophoneService.SPP_UUID);
        shadowOf(socket).blockConnect();
        MicrophoneService running = connect(5);
        waitFor(() -> running.socket != null);
        advance(14_999);
        assertEquals("connecting", lastState());
        // The connect exception applies to the attempts that follow, so every retry below fails
        // with refused.
        shadowOf(socket).setConnectException(new IOException("refused"));
        // This brings the clock to exactly 15 000 ms, the wait limit; one millisecond earlier the
        // state was still connecting.
        advance(1);
        assertEquals("SPP 连接等待超时；1秒后重连", last("state").get("error"));

        // Each retry runs at its delay, not before, and its failure is a new state.
        for (long delay : new long[] {1000, 2000, 4000}) {
            int states = values("state", "state").size();
            // One millisecond short of the delay, no new state has appeared.
            advance(delay - 1);
            assertEquals(states, values("state", "state").size());
            advance(1);
            // Each retry adds two state events, and its failure is reported from the connect
            // thread, hence the wait.
            waitFor(() -> values("state", "state").size() == states + 2);
        }
        assertEquals("disconnected", lastState());
        assertEquals("SPP 控制连接失败：refused；请检查接收器后重试", last("state").get("error"));
        assertTrue(values("state", "error").containsAll(List.of("refused；2秒后重连", "refused；4秒后重连")));
        assertNull(MicrophoneService.requestGate.current);
    }

    @Test
    public void workOfAChangedLinkIsDropped() throws Exception {
        MicrophoneService running = connected(9);
        // A full pipe holds the next write on the executor.
        socket.getOutputStream().write(new byte[1024]);
        // Sent without waiting, so the reply stays open while the link changes.
        Reply pending = send("send", Map.of("bytes", new byte[] {(byte) 0xAA, 0x55, (byte) 0xA2, 0, (byte) 0xA2}));

        // An A2DP disconnect for a different device leaves the link untouched.
        broadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(OTHER)));
        assertEquals("connected", lastState());
        broadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("disconnected", lastState());
        assertEquals("a2dp_disconnected", last("diagnostic").get("detail"));
        // The held send is answered with a failure as soon as the link ends, without waiting for
        // the write.
        assertEquals("write_failed", pending.error);
        assertEquals("蓝牙连接已变更", pending.message);

        // The held write (or its refusal, had it not started) and bytes read for the old link
        // finish later and are dropped.
        assertEquals(1024, shadowOf(socket).getOutputStreamSink().readNBytes(1024).length);
        // Waits up to 5 s for an empty task, so work queued before it has had its turn.
        running.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        feed(new byte[] {4});
        // The sleep and the idle give the reader time to post any byte event for the old link;
        // none may arrive.
        Thread.sleep(50);
        idle();
        assertEquals(1, pending.answers);
        assertNull(last("bytes"));
        assertFalse(running.active);
    }
}
