/*
 * Bridges a Flutter method channel and event channel to the Bluetooth adapter, the AudioManager
 * and the static state of MicrophoneService. onAttachedToEngine must run first: it stores the
 * application context, opens both channels, registers the audio-device callback and the Bluetooth
 * broadcast receiver, and installs the call handler last. Each method call resolves the adapter
 * afresh, checks permissions and arguments, and then answers directly or hands work to the
 * service. Connection requests go through the shared MicrophoneService.requestGate, and events go
 * through the static MicrophoneService.eventSink. onDetachedFromEngine undoes the registrations,
 * clears that shared state and stops the service.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import audio.DeviceCallback;
import errors.ErrorLogger;
import common.PairComparator;
import dispatch.CallDispatcher;
import requests.RequestGate;

import com.zennonor.app.MicrophoneService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Pair;

public final class BluetoothMicrophonePlugin implements FlutterPlugin, EventChannel.StreamHandler {
    public Context context;
    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    public AudioManager audioManager;
    /**
     * Holds the return value of the last adapter.startDiscovery call; cancelDiscovery sets it back
     * to false.
     */
    public boolean discovering;
    /**
     * Bound to the main looper, so the audio-device callback registered with it runs on the main
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final DeviceCallback audioDeviceCallback = new DeviceCallback(1, this);
    /**
     * Registered in onAttachedToEngine and unregistered unconditionally on detach, so a detach
     * without a prior attach would fail at that unregister.
     */
    public final EventReceiver discoveryReceiver = new EventReceiver(0, this);

    /**
     * Each branch either answers the result itself or throws, and the outer catch turns any
     * Exception into one error result carrying the exception's message. The checks below therefore
     * report failures by throwing IllegalStateException instead of calling result.error.
     */
    public static void handleMethodCall(BluetoothMicrophonePlugin plugin, MethodCall call, MethodChannel.Result result) {
        try {
            // The adapter is looked up on every call rather than cached; it is null when there is
            // no BluetoothManager or the device has no adapter.
            BluetoothManager manager = plugin.context.getSystemService(BluetoothManager.class);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            String method = call.method;
            // A switch on a null String would throw NullPointerException, so a null method name is
            // answered as not implemented instead.
            if (method == null) {
                result.notImplemented();
                return;
            }
            switch (method) {
                case "stopDiscovery":
                    // No permission check is needed here, because cancelDiscovery checks
                    // permissions itself and swallows SecurityException.
                    plugin.cancelDiscovery();
                    result.success(null);
                    return;
                case "pairDevice": {
                    // The checks run in a fixed order: permission, then adapter state, then
                    // address. A caller lacking permission hears about that first, even when
                    // Bluetooth is also off.
                    plugin.requireConnectPermission();
                    if (adapter == null || !adapter.isEnabled()) {
                        throw new IllegalStateException("\u8bf7\u5148\u5f00\u542f\u7cfb\u7edf\u84dd\u7259");
                    }
                    String address = (String) call.argument("address");
                    if (address == null) {
                        throw new IllegalStateException("\u7f3a\u5c11\u8bbe\u5907\u5730\u5740");
                    }
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    // 12 is BOND_BONDED
                    if (device.getBondState() != 12 && !device.createBond()) {
                        throw new IllegalStateException("\u65e0\u6cd5\u542f\u52a8\u914d\u5bf9\uff0c\u8bf7\u5728\u7cfb\u7edf\u84dd\u7259\u8bbe\u7f6e\u4e2d\u914d\u5bf9");
                    }
                    result.success(null);
                    return;
                }
                case "openBluetoothSettings":
                    // Answers success once the settings activity is launched, not when the user
                    // leaves it.
                    plugin.context.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS").addFlags(268435456));
                    result.success(null);
                    return;
                case "status": {
                    // Without connect permission, enabled is reported false even when the adapter
                    // is on, so callers should read it together with the permission entry.
                    boolean enabled = plugin.hasConnectPermission() && adapter != null && adapter.isEnabled();
                    Pair[] pairs = new Pair[9];
                    pairs[0] = new Pair("supported", adapter != null);
                    pairs[1] = new Pair("enabled", enabled);
                    pairs[2] = new Pair("permission", plugin.hasConnectPermission());
                    pairs[3] = new Pair("scanPermission", plugin.hasScanPermission());
                    pairs[4] = new Pair("connectionWaitTimeoutMs", TimeoutConstants.timeoutMillis);
                    pairs[5] = new Pair("manufacturer", Build.MANUFACTURER);
                    pairs[6] = new Pair("model", Build.MODEL);
                    pairs[7] = new Pair("android", Build.VERSION.RELEASE);
                    pairs[8] = new Pair("sdk", Build.VERSION.SDK_INT);
                    result.success(MapsKt.mapOf(pairs));
                    return;
                }
                case "playbackAudioState": {
                    AudioManager audio = plugin.audioManager;
                    // Each audio field is null whenever audioManager is null, which is the case
                    // before attach and after detach.
                    Integer mode = audio != null ? Integer.valueOf(audio.getMode()) : null;
                    Boolean sco = audio != null ? Boolean.valueOf(audio.isBluetoothScoOn()) : null;
                    Boolean speaker = audio != null ? Boolean.valueOf(audio.isSpeakerphoneOn()) : null;
                    AudioDeviceInfo communicationDevice;
                    Integer communicationType;
                    // getCommunicationDevice exists only from API 31, so on older systems, or when
                    // no device is chosen, communicationType stays null.
                    if (Build.VERSION.SDK_INT >= 31 && audio != null
                            && (communicationDevice = audio.getCommunicationDevice()) != null) {
                        communicationType = communicationDevice.getType();
                    } else {
                        communicationType = null;
                    }
                    AudioDeviceInfo[] outputs;
                    ArrayList<Integer> outputTypes;
                    if (audio != null && (outputs = audio.getDevices(2)) != null) {
                        outputTypes = new ArrayList<>(outputs.length);
                        for (AudioDeviceInfo output : outputs) {
                            outputTypes.add(Integer.valueOf(output.getType()));
                        }
                    } else {
                        outputTypes = null;
                    }
                    // Null rather than false when permissions or the adapter are missing, so "not
                    // checked" stays distinct from "not discovering".
                    Boolean scanning = plugin.hasScanPermission() && plugin.hasConnectPermission() && adapter != null
                            ? Boolean.valueOf(adapter.isDiscovering())
                            : null;
                    Pair[] pairs = new Pair[6];
                    pairs[0] = new Pair("mode", mode);
                    pairs[1] = new Pair("sco", sco);
                    pairs[2] = new Pair("speaker", speaker);
                    pairs[3] = new Pair("communicationType", communicationType);
                    pairs[4] = new Pair("availableOutputTypes", outputTypes);
                    pairs[5] = new Pair("scanning", scanning);
                    Map state = MapsKt.mapOf(pairs);
                    MicrophoneService service = MicrophoneService.instance;
                    Map diagnostics = service != null ? service.getDiagnostics() : MapsKt.emptyMap();
                    // State keys go in first and diagnostics are added after them. A diagnostics
                    // key with the same name, for example "mode", overwrites the AudioManager
                    // value.
                    Map merged = new LinkedHashMap<>(state);
                    merged.putAll(diagnostics);
                    result.success(merged);
                    return;
                }
                // Discovery starts only when permissions are held, the adapter is on, no connect
                // request is pending, the service is absent or inactive, and no Bluetooth audio
                // output is connected.
                case "startDiscovery": {
                    plugin.requireConnectPermission();
                    if (!plugin.hasScanPermission()) {
                        throw new IllegalStateException("\u8bf7\u6388\u6743\u84dd\u7259\u641c\u7d22\u6743\u9650");
                    }
                    if (adapter == null || !adapter.isEnabled()) {
                        throw new IllegalStateException("\u8bf7\u5148\u5f00\u542f\u7cfb\u7edf\u84dd\u7259");
                    }
                    if ((ConnectionRequest) MicrophoneService.requestGate.current == null) {
                        MicrophoneService service = MicrophoneService.instance;
                        if (service == null || !service.active) {
                            if (!plugin.connectedAudioDevices().isEmpty()) {
                                throw new IllegalStateException("\u84dd\u7259\u97f3\u9891\u5df2\u8fde\u63a5\uff0c\u8bf7\u5148\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u65ad\u5f00\u540e\u518d\u641c\u7d22\u65b0\u8bbe\u5907");
                            }
                            // Cancelling an ongoing scan first makes startDiscovery begin a fresh
                            // one instead of joining the old one.
                            if (adapter.isDiscovering()) {
                                adapter.cancelDiscovery();
                            }
                            plugin.discovering = adapter.startDiscovery();
                            if (!plugin.discovering) {
                                throw new IllegalStateException("\u84dd\u7259\u641c\u7d22\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                            }
                            result.success(null);
                            return;
                        }
                    }
                    // Reached when the gate still holds a pending request or the service instance
                    // is active.
                    throw new IllegalStateException("\u8bbe\u5907\u6b63\u5728\u8fde\u63a5\u6216\u5df2\u8fde\u63a5\uff0c\u8bf7\u5148\u65ad\u5f00\u540e\u518d\u641c\u7d22\u65b0\u8bbe\u5907");
                }
                case "pairedDevices": {
                    plugin.requireConnectPermission();
                    List list;
                    // A null adapter or a null bonded set both give an empty list.
                    Set<BluetoothDevice> bondedDevices = adapter != null ? adapter.getBondedDevices() : null;
                    if (bondedDevices != null) {
                        ArrayList<Map> rows = new ArrayList<>(bondedDevices.size());
                        for (BluetoothDevice device : bondedDevices) {
                            String name = device.getName();
                            if (name == null) {
                                // Substitutes a fixed placeholder, so every row has a non-null
                                // name.
                                name = "\u672a\u547d\u540d\u8bbe\u5907";
                            }
                            Pair[] pairs = new Pair[2];
                            pairs[0] = new Pair("name", name);
                            pairs[1] = new Pair("address", device.getAddress());
                            rows.add(MapsKt.mapOf(pairs));
                        }
                        PairComparator comparator = new PairComparator(1);
                        // Zero or one row is copied without sorting. Larger lists are sorted
                        // through an array, and Arrays.asList returns a fixed-size list backed by
                        // that array.
                        if (rows.size() <= 1) {
                            list = CollectionsKt.toList(rows);
                        } else {
                            Object[] sorted = rows.toArray(new Object[0]);
                            Arrays.sort(sorted, comparator);
                            list = Arrays.asList(sorted);
                        }
                    } else {
                        list = CollectionsKt.emptyList();
                    }
                    result.success(list);
                    return;
                }
                case "send": {
                    // The bytes argument must arrive as a byte array; a missing value throws, and
                    // any other type fails the cast.
                    byte[] bytes = (byte[]) call.argument("bytes");
                    if (bytes == null) {
                        throw new IllegalStateException("\u7f3a\u5c11\u6570\u636e\u5e27");
                    }
                    MicrophoneService service = MicrophoneService.instance;
                    if (service == null) {
                        throw new IllegalStateException("SPP \u672a\u8fde\u63a5");
                    }
                    // The service receives the Result and must answer it itself; this branch never
                    // calls success.
                    service.handleCommandFrame(bytes, result);
                    return;
                }
                case "disconnect": {
                    MicrophoneService service = MicrophoneService.instance;
                    // Casting to Number accepts either an Integer or a Long from Dart. An absent
                    // value leaves connectionId null, which means "any connection".
                    Number number = (Number) call.argument("connectionId");
                    Long connectionId = number != null ? Long.valueOf(number.longValue()) : null;
                    RequestGate gate = MicrophoneService.requestGate;
                    boolean cleared;
                    // With an id, the pending request is cleared only when its connectionId
                    // matches. Without an id, it is cleared unconditionally.
                    if (connectionId != null) {
                        ConnectionRequest current = (ConnectionRequest) gate.current;
                        if (current == null || current.connectionId != connectionId.longValue()) {
                            cleared = false;
                        } else {
                            gate.current = null;
                            cleared = true;
                        }
                    } else {
                        gate.current = null;
                        cleared = true;
                    }
                    // Example: with id 5 and a pending request for id 7, nothing is cleared and
                    // nothing is stopped. With id 5, no pending request and a service on id 5, the
                    // service is disconnected. With id 5 and no service at all, nothing happens.
                    if (cleared || (ConnectionRequest) gate.current == null
                            && (connectionId == null || service != null && service.connectionId == connectionId.longValue())) {
                        if (service != null) {
                            service.disconnect("requested");
                        }
                        plugin.context.stopService(new Intent(plugin.context, MicrophoneService.class));
                        if (service == null) {
                            // No service left to report the state, so report it here
                            EventChannel.EventSink sink = MicrophoneService.eventSink;
                            if (sink != null) {
                                sink.success(MapsKt.mapOf(new Pair("event", "state"), new Pair("state", "disconnected"),
                                        new Pair("connectionId", connectionId)));
                            }
                        }
                    }
                    // Answers success even when no request was cleared and no service was stopped.
                    result.success(null);
                    return;
                }
                case "connect": {
                    plugin.requireConnectPermission();
                    if (adapter == null || !adapter.isEnabled()) {
                        throw new IllegalStateException("\u8bf7\u5148\u5f00\u542f\u7cfb\u7edf\u84dd\u7259");
                    }
                    String address = (String) call.argument("address");
                    if (address == null) {
                        throw new IllegalStateException("\u7f3a\u5c11\u8bbe\u5907\u5730\u5740");
                    }
                    Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                    boolean paired = false;
                    // Connecting requires the address to match one of the bonded devices exactly.
                    for (BluetoothDevice device : bondedDevices) {
                        if (Objects.equals(device.getAddress(), address)) {
                            paired = true;
                            break;
                        }
                    }
                    if (!paired) {
                        throw new IllegalStateException("\u8bf7\u5148\u5728\u7cfb\u7edf\u84dd\u7259\u4e2d\u914d\u5bf9\u8bbe\u5907");
                    }
                    // Discovery is cancelled before the service starts its connection.
                    plugin.cancelDiscovery();
                    RequestGate gate = MicrophoneService.requestGate;
                    Number number = (Number) call.argument("connectionId");
                    // A missing connectionId is sent to the service as 0.
                    long connectionId = number != null ? number.longValue() : 0L;
                    // Each connect takes a new token from the gate's counter and replaces
                    // gate.current, so any earlier pending request is superseded. The service
                    // receives the token in its start intent.
                    long token = ++gate.counter;
                    ConnectionRequest request = new ConnectionRequest(token, connectionId, address);
                    gate.current = request;
                    Intent intent = new Intent(plugin.context, MicrophoneService.class).putExtra("address", address)
                            .putExtra("connectionId", connectionId).putExtra("requestToken", token);
                    try {
                        // From API 26 the service is started as a foreground service; older
                        // systems use a plain startService.
                        if (Build.VERSION.SDK_INT >= 26) {
                            plugin.context.startForegroundService(intent);
                        } else {
                            plugin.context.startService(intent);
                        }
                    } catch (Exception e) {
                        // Free the gate before reporting the failure
                        MicrophoneService.requestGate.release(request.token);
                        // Rethrown so the outer catch reports it as the call's error.
                        throw e;
                    }
                    result.success(null);
                    return;
                }
                case "connectedAudioDevices":
                    result.success(plugin.connectedAudioDevices());
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            // The error code is always the same; the message comes from the exception and may be
            // null.
            result.error("microphone_failed", e.getMessage(), null);
        }
    }

    /**
     * Returns false when either permission is missing, when there is no manager or adapter, or
     * when the adapter throws SecurityException.
     */
    public static final boolean isScanning(BluetoothMicrophonePlugin plugin) {
        try {
            if (plugin.hasConnectPermission() && plugin.hasScanPermission()) {
                BluetoothManager manager = plugin.context.getSystemService(BluetoothManager.class);
                if (manager != null) {
                    BluetoothAdapter adapter = manager.getAdapter();
                    if (adapter != null && adapter.isDiscovering()) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
        }
        return false;
    }

    /**
     * A missing permission throws IllegalStateException with the message, like the other checks.
     */
    public final void requireConnectPermission() {
        if (hasConnectPermission()) {
            return;
        }
        ErrorLogger.fail("\u8bf7\u6388\u6743\u9644\u8fd1\u8bbe\u5907\u8fde\u63a5\u6743\u9650");
    }

    /**
     * Lists current audio outputs whose type is one of the switch cases, labelled with a profile
     * name, and drops repeated address, name and profile combinations while keeping the first one
     * seen.
     */
    public final List connectedAudioDevices() {
        AudioManager manager = this.audioManager;
        if (manager != null) {
            AudioDeviceInfo[] devices = manager.getDevices(2);
            if (devices != null) {
                ArrayList<Map> rows = new ArrayList<>();
                for (AudioDeviceInfo info : devices) {
                    String profile;
                    switch (info.getType()) {
                        case 7:
                            profile = "sco";
                            break;
                        case 8:
                            profile = "a2dp";
                            break;
                        case 23:
                            profile = "hearingAid";
                            break;
                        case 26:
                        case 27:
                            profile = "ble";
                            break;
                        default:
                            profile = null;
                            break;
                    }
                    if (profile == null) {
                        continue;
                    }
                    // getAddress exists only from API 28, so older systems report an empty
                    // address.
                    String address = Build.VERSION.SDK_INT >= 28 ? info.getAddress() : "";
                    Pair[] pairs = new Pair[4];
                    pairs[0] = new Pair("name", info.getProductName().toString());
                    pairs[1] = new Pair("address", address);
                    pairs[2] = new Pair("type", info.getType());
                    pairs[3] = new Pair("profile", profile);
                    rows.add(MapsKt.mapOf(pairs));
                }
                // Keep one row per address, name and profile
                HashSet<Object> seen = new HashSet<>();
                ArrayList<Map> unique = new ArrayList<>();
                for (Map row : rows) {
                    Object[] key = new Object[3];
                    key[0] = row.get("address");
                    key[1] = row.get("name");
                    key[2] = row.get("profile");
                    // The list key compares by value, so the set detects repeats. The key leaves
                    // out type, so two outputs with types 26 and 27 that share an address and name
                    // both map to "ble" and collapse into one row, which keeps the first row's
                    // type.
                    if (seen.add(CollectionsKt.listOf(key))) {
                        unique.add(row);
                    }
                }
                return unique;
            }
        }
        // Empty when audioManager is null or getDevices returns null.
        return CollectionsKt.emptyList();
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink sink) {
        MicrophoneService.eventSink = sink;
        MicrophoneService service = MicrophoneService.instance;
        sink.success(service != null ? service.buildStatePayload()
                : MapsKt.mapOf(new Pair("event", "state"), new Pair("state", "disconnected")));
    }

    /**
     * Below API 31 there is no runtime connect permission to check, so the result is true.
     */
    public final boolean hasConnectPermission() {
        if (Build.VERSION.SDK_INT >= 31) {
            if (context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 31, the scan check uses fine-location permission instead.
     */
    public final boolean hasScanPermission() {
        if (Build.VERSION.SDK_INT >= 31) {
            return context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == 0;
        }
        return context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0;
    }

    public final void cancelDiscovery() {
        // The flag is cleared first, so it reads false even if the adapter is missing or the
        // cancel call throws.
        discovering = false;
        BluetoothAdapter adapter = null;
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        if (manager != null) {
            adapter = manager.getAdapter();
        }
        // SecurityException is swallowed, so stopDiscovery, connect and detach never fail at this
        // step.
        try {
            if (hasConnectPermission() && hasScanPermission() && adapter != null) {
                adapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
        }
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Keeps the application context, which every later call and the receiver registration
        // depend on.
        context = binding.getApplicationContext();
        BinaryMessenger messenger = binding.getBinaryMessenger();
        methodChannel = new MethodChannel(messenger, "zennonor/microphone");
        eventChannel = new EventChannel(messenger, "zennonor/microphone_events");
        eventChannel.setStreamHandler(this);
        AudioManager manager = context.getSystemService(AudioManager.class);
        audioManager = manager;
        if (manager != null) {
            manager.registerAudioDeviceCallback(audioDeviceCallback, mainHandler);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // From API 33 the receiver is registered with an explicit flags argument.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(discoveryReceiver, filter, 2);
        } else {
            context.registerReceiver(discoveryReceiver, filter);
        }
        // The call handler is installed last, so calls arrive only after audioManager and the
        // receiver are set up.
        methodChannel.setMethodCallHandler(new CallDispatcher(9, this));
    }

    @Override
    public final void onCancel(Object arguments) {
        // Clearing the static sink stops events from being sent to a stream that is no longer
        // listened to.
        MicrophoneService.eventSink = null;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        cancelDiscovery();
        AudioManager manager = this.audioManager;
        if (manager != null) {
            manager.unregisterAudioDeviceCallback(audioDeviceCallback);
        }
        // Nulling audioManager makes the audio queries report nulls or an empty list from now on.
        this.audioManager = null;
        context.unregisterReceiver(discoveryReceiver);
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        MicrophoneService.eventSink = null;
        MicrophoneService.requestGate.current = null;
        MicrophoneService service = MicrophoneService.instance;
        if (service != null) {
            service.disconnect("requested");
        }
        context.stopService(new Intent(context, MicrophoneService.class));
    }
}
