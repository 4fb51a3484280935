/*
 * Foreground Android service that holds one Bluetooth serial (RFCOMM) control link to a chosen
 * device, and reports its state, audio-link status and diagnostics to Flutter through a shared
 * event sink. A start intent carrying an address, connection id and request token is accepted only
 * if it matches the request held by the shared gate. Each accepted start resets retry counters and
 * bumps the generation counter, so timers, reader threads and writes from earlier generations drop
 * their results. Failures retry with growing delays, and mode-frame writes go through a
 * single-thread executor with callbacks keyed by token.
 */
package com.zennonor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import c7.ActionRunnable;
import c7.DispatchFunction;
import callbacks.TimeoutScheduler;

import pending.PendingCallbacks;
import requests.RequestGate;

import g9.l_2;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import timeout.TokenHolder;

import app.bluetooth.connection.ResetTask;
import app.bluetooth.connection.ConnectionRequest;
import app.bluetooth.connection.ConnectionWatchdog;
import app.bluetooth.connection.EventReceiver;
import app.bluetooth.connection.ProfileServiceListener;
import app.bluetooth.connection.RfcommConnectTask;
import app.bluetooth.connection.WriteTask;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class MicrophoneService extends Service {
  /**
   * Static so the rest of the app can reach the running service; cleared in onDestroy only if it
   * still points at this instance.
   */
  public static MicrophoneService instance;
  public static EventChannel.EventSink eventSink;
  /**
   * Standard Serial Port Profile UUID, used to open the RFCOMM control socket.
   */
  public static final UUID SPP_UUID =
      UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  /**
   * Static, so it outlives each service instance; every path that ends the connection releases
   * requestToken here.
   */
  public static final RequestGate requestGate = new RequestGate();

  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * A single thread runs each command write, so frames reach the socket in the order they were
   * accepted.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public final PendingCallbacks pendingCallbacks;

  public final TokenHolder connectTimeout;

  public final Object lock = new Object();
  public long requestToken;
  public long connectionId;
  public String address;
  public boolean active;
  /**
   * Bumped under lock on every reset, disconnect or failure; tasks carry the value they started
   * with and stop when it no longer matches.
   */
  public volatile int generation;
  /**
   * Holds one of "disconnected", "connecting", "reconnecting" or "connected"; only "connected"
   * allows command frames.
   */
  public String state = "disconnected";
  public final ConnectionWatchdog retryState = new ConnectionWatchdog();
  public boolean audioConnected;
  public volatile BluetoothSocket socket;
  public RfcommConnectTask reconnectTask;
  public String errorMessage;
  /**
   * Latest accepted start id, so stopSelfResult stops the service only if no newer start has
   * arrived.
   */
  public int startId;
  public BluetoothAdapter bluetoothAdapter;
  public BluetoothProfile a2dpProfile;

  public final EventReceiver stateReceiver = new EventReceiver(1, this);

  public MicrophoneService() {
    // Callbacks are kept in an insertion-ordered map, keyed by a rising token.
    final PendingCallbacks callbacks = new PendingCallbacks();
    callbacks.callbacks = new LinkedHashMap<>();
    pendingCallbacks = callbacks;
    final TokenHolder timeout = new TokenHolder();
    // The scheduler is bound to this service's scheduleTimeout, so connect timeouts run on the
    // main looper.
    timeout.scheduler =
        new TimeoutScheduler(
            2,
            this,
            MicrophoneService.class,
            "scheduleTimeout",
            "scheduleTimeout(JLkotlin/jvm/functions/Function0;)Lkotlin/jvm/functions/Function0;",
            0,
            0,
            1);
    connectTimeout = timeout;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;

    final BluetoothManager manager = getSystemService(BluetoothManager.class);
    bluetoothAdapter = manager == null ? null : manager.getAdapter();

    // Adapter on/off, A2DP connection and A2DP playing broadcasts all go to stateReceiver.
    final IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
    filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
    // API 33 and later take an explicit export flag; earlier versions use the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      registerReceiver(stateReceiver, filter);
    }

    if (bluetoothAdapter != null) {
      // The proxy comes back asynchronously, so a2dpProfile may still be null when other methods
      // run, and each of them checks for that.
      bluetoothAdapter.getProfileProxy(this, new ProfileServiceListener(this), BluetoothProfile.A2DP);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    final NotificationManager manager = getSystemService(NotificationManager.class);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(
          new NotificationChannel(
              "zennonor_microphone", "麦克风连接", NotificationManager.IMPORTANCE_LOW));
    }
    final PendingIntent openApp =
        PendingIntent.getActivity(
            this,
            0,
            new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    final Notification notification =
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, "zennonor_microphone")
                : new Notification.Builder(this))
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle("魔音荟麦克风")
            .setContentText("蓝牙控制连接运行中，点按返回 App")
            .setContentIntent(openApp)
            .setOngoing(true)
            .build();
    // Called before any early return, so every start, even a rejected one, promotes the service to
    // the foreground first.
    startForeground(2032, notification);

    final String nextAddress = intent == null ? null : intent.getStringExtra("address");
    // A start without an address, such as a restart with a null intent, stops the service at once.
    if (nextAddress == null) {
      stopSelf();
      return START_NOT_STICKY;
    }

    final long nextConnectionId = intent.getLongExtra("connectionId", 0L);
    final long token = intent.getLongExtra("requestToken", 0L);
    final ConnectionRequest nextGate = new ConnectionRequest(token, nextConnectionId, nextAddress);
    // Only the request currently registered in the gate may (re)start a connection.
    if (!Intrinsics.areEqual((ConnectionRequest) requestGate.current, nextGate)) {
      // A stale request stops the service only when nothing is running and no request is pending;
      // otherwise the current connection is left alone.
      if (!active && requestGate.current == null) {
        stopSelfResult(startId);
      }
      return START_NOT_STICKY;
    }
    this.startId = startId;
    requestToken = token;
    // A repeat start for the same address and id while a connection is live or in progress keeps
    // that connection, though startId and requestToken are still updated.
    final boolean sameActiveRequest =
        active
            && Intrinsics.areEqual(address, nextAddress)
            && connectionId == nextConnectionId
            && !Intrinsics.areEqual(state, "disconnected");
    if (sameActiveRequest) return START_NOT_STICKY;

    connectionId = nextConnectionId;
    // Raising the generation before closing the socket makes the old reader thread and timeout
    // treat their results as stale.
    synchronized (lock) {
      generation++;
    }
    active = true;
    address = nextAddress;
    // With attempts back at 0, attemptConnect reports "connecting" rather than "reconnecting".
    retryState.attempts = 0;
    retryState.lastSeenMs = null;
    retryState.armed = false;
    connectTimeout.cancel();
    cancelReconnect();
    pendingCallbacks.failAll("蓝牙连接已变更");
    closeSocket();
    updateA2dpState();
    attemptConnect(generation);
    return START_NOT_STICKY;
  }


  @Override
  public void onDestroy() {
    // Teardown runs in the same order as disconnect, then also stops the executor, so later writes
    // are refused and handled in handleCommandFrame.
    requestGate.release(requestToken);
    active = false;
    synchronized (lock) {
      generation++;
    }
    connectTimeout.cancel();
    cancelReconnect();
    pendingCallbacks.failAll("蓝牙连接已变更");
    closeSocket();
    executor.shutdown();
    unregisterReceiver(stateReceiver);
    if (a2dpProfile != null && bluetoothAdapter != null) {
      bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
    }
    // Keeps the last error message in the final event instead of clearing it.
    setState("disconnected", errorMessage);
    if (instance == this) instance = null;
    super.onDestroy();
  }

  public final void attemptConnect(int attempt) {
    // A retry or timeout queued for an older generation does nothing.
    if (!active || attempt != generation) return;
    reportDiagnostic("connect_attempt", "");
    setState(retryState.attempts == 0 ? "connecting" : "reconnecting", null);
    final TokenHolder timeout = connectTimeout;
    final DispatchFunction onTimeout = new DispatchFunction(3, this);
    timeout.cancel();
    final long timeoutToken = timeout.token;
    // Arms a 15-second timeout for this attempt; the ResetTask carries the token read after
    // cancel, so an older timer cannot fire for this one.
    timeout.cancelHandle =
        (g9.a_2)
            ((TimeoutScheduler) timeout.scheduler)
                .schedule(15000L, new ResetTask(timeoutToken, timeout, onTimeout, attempt));
    // Mode 0 marks a first connect, while onConnectionFailed posts retries with mode 1 on the main
    // handler.
    new Thread(new RfcommConnectTask(this, attempt, 0), "mic-rfcomm-reader").start();
  }

  /**
   * Runs task on the main thread after delayMs; the returned function removes it if it has not
   * run yet.
   */
  public final Function0 scheduleTimeout(long delayMs, Function0 task) {
    // The same runnable object is kept so removeCallbacks can find it.
    final ActionRunnable runnable = new ActionRunnable(task::invoke, 1);
    mainHandler.postDelayed(runnable, delayMs);
    return (g9.a_2) () -> {
      mainHandler.removeCallbacks(runnable);
      return Unit.INSTANCE;
    };
  }

  public final void handleCommandFrame(byte[] value, MethodChannel.Result callback) {
    // Socket and generation are captured before the checks, so the write task is tied to the
    // connection that existed when the command came in.
    final BluetoothSocket current = socket;
    final int commandGeneration = generation;
    if (!Intrinsics.areEqual(state, "connected") || current == null) {
      callback.error("not_connected", "SPP 未连接", null);
      return;
    }

    // Mode frame: AA 55 <mode> 00 <mode>, with mode one of A1, A2, A3, A5.
    boolean valid =
        value.length == 5
            && (value[0] & 0xff) == 0xAA
            && (value[1] & 0xff) == 0x55
            && CollectionsKt.listOf(0xA1, 0xA2, 0xA3, 0xA5)
            .contains(value[2] & 0xff)
            && value[3] == 0
            && (value[4] & 0xff) == (value[2] & 0xff);
    if (!valid) {
      callback.error("invalid_frame", "非法 v2.1 模式帧", null);
      return;
    }

    final PendingCallbacks callbacks = pendingCallbacks;
    final DispatchFunction onResult = new DispatchFunction(4, callback);
    // Each command gets the next token after lastId, and the write task reports its result under
    // that token.
    final long token = callbacks.lastId + 1L;
    callbacks.lastId = token;
    ((LinkedHashMap) callbacks.callbacks).put(token, onResult);
    try {
      executor.execute(new WriteTask(commandGeneration, this, current, value, token));
    } catch (RejectedExecutionException e) {
      l_2 pending = (l_2) ((LinkedHashMap) pendingCallbacks.callbacks).remove(Long.valueOf(token));
      if (pending != null) pending.a("蓝牙连接已关闭");
    }
  }

  public final Map getDiagnostics() {
    Boolean a2dpPlaying = null;
    // a2dpStreaming stays null when there is no A2DP proxy, the target device is not
    // A2DP-connected, or the permission check throws.
    try {
      final BluetoothA2dp a2dp =
          a2dpProfile instanceof BluetoothA2dp ? (BluetoothA2dp) a2dpProfile : null;
      BluetoothDevice device = null;
      final List<BluetoothDevice> devices = a2dp == null ? null : a2dp.getConnectedDevices();
      if (devices != null) {
        for (BluetoothDevice item : devices) {
          if (Intrinsics.areEqual(item.getAddress(), address)) {
            device = item;
            break;
          }
        }
      }
      if (device != null && a2dp != null) a2dpPlaying = a2dp.isA2dpPlaying(device);
    } catch (SecurityException ignored) {
    }
    return MapsKt.mapOf(
        new Pair("sppState", state),
        new Pair("sppRetries", retryState.attempts),
        new Pair("a2dpConnected", audioConnected),
        new Pair("a2dpStreaming", a2dpPlaying));
  }

  public final void closeSocket() {
    final BluetoothSocket current;
    // The socket is taken and cleared under the lock so that only one caller closes it; close
    // itself runs outside the lock.
    synchronized (lock) {
      current = socket;
      socket = null;
    }
    if (current != null) {
      try {
        current.close();
      } catch (IOException ignored) {
      }
    }
  }

  public final void disconnect(String reason) {
    reportDiagnostic("disconnect", reason);
    // The gate is released before state changes, so a new request can be accepted while this one
    // winds down.
    requestGate.release(requestToken);
    active = false;
    synchronized (lock) {
      generation++;
    }
    connectTimeout.cancel();
    cancelReconnect();
    pendingCallbacks.failAll("蓝牙连接已变更");
    closeSocket();
    setState("disconnected", null);
    // Stops only if no newer start arrived since startId was stored.
    stopSelfResult(startId);
  }

  public final void reportDiagnostic(String phase, String detail) {
    final EventChannel.EventSink sink = eventSink;
    if (sink != null) {
      sink.success(MapsKt.mapOf(
          new Pair("event", "diagnostic"),
          new Pair("connectionId", connectionId),
          new Pair("phase", phase),
          new Pair("detail", detail),
          new Pair("generation", generation),
          new Pair("retries", retryState.attempts),
          new Pair("audioConnected", audioConnected),
          new Pair("elapsedMs", SystemClock.elapsedRealtime())));
    }
  }

  public final void cancelReconnect() {
    // The diagnostic is sent only when a retry was actually pending.
    if (reconnectTask != null) reportDiagnostic("reconnect_cancelled", "");
    if (reconnectTask != null) mainHandler.removeCallbacks(reconnectTask);
    reconnectTask = null;
  }
  public final void onConnectionFailed(
      int attempt, BluetoothSocket failedSocket, Exception error, boolean closeSocketHandle) {
    if (!active) return;
    final BluetoothSocket currentSocket;
    final int nextAttempt;
    synchronized (lock) {
      // Ignores failures from an older generation and, when closeSocketHandle is set, failures of
      // a socket that has already been replaced.
      if (attempt != generation || (closeSocketHandle && socket != failedSocket)) return;
      generation++;
      currentSocket = socket;
      socket = null;
      // The retry runs under the newly raised generation, so only it, and not the failed attempt,
      // can go on.
      nextAttempt = generation;
    }
    connectTimeout.cancel();
    pendingCallbacks.failAll("蓝牙连接已断开");
    if (currentSocket != null) {
      try {
        currentSocket.close();
      } catch (IOException ignored) {
      }
    }

    // A revoked permission ends the connection without retrying.
    if (error instanceof SecurityException) {
      active = false;
      setState("disconnected", "蓝牙权限已撤销，请重新授权");
      requestGate.release(requestToken);
      stopSelfResult(startId);
      return;
    }
    final ConnectionWatchdog current = retryState;
    current.checkTimeout();
    current.lastSeenMs = null;
    current.armed = false;
    Long next = null;
    final int attempts = current.attempts;
    // Exponential backoff of 1 s, 2 s and 4 s; no retry after the third.
    if (attempts < 3) {
      current.attempts = attempts + 1;
      next = 1000L << attempts;
    }
    reportDiagnostic("connect_failed", error.getClass().getSimpleName() + "; nextDelayMs=" + next);
    if (next == null) {
      active = false;
      String message = error.getMessage();
      setState(
          "disconnected",
          "SPP 控制连接失败：" + (message == null ? "设备未响应" : message) + "；请检查接收器后重试");
      requestGate.release(requestToken);
      stopSelfResult(startId);
    } else {
      reportDiagnostic("reconnect_scheduled", "delayMs=" + next);
      final String message = error.getMessage();
      setState(
          "reconnecting",
          (message == null ? "连接失败" : message) + "；" + (next / 1000) + "秒后重连");
      final RfcommConnectTask retryTask =
          new RfcommConnectTask(this, nextAttempt, 1);
      mainHandler.postDelayed(retryTask, next);
      // Kept so cancelReconnect can remove the retry before it runs.
      reconnectTask = retryTask;
    }
  }
  public final void updateA2dpState() {
    final boolean previous = audioConnected;
    boolean connected = false;
    try {
      final List<BluetoothDevice> devices =
          a2dpProfile == null ? null : a2dpProfile.getConnectedDevices();
      // Audio counts as connected only when the target address is among the A2DP-connected
      // devices; with no proxy, no devices or a permission error it is false.
      if (devices != null && !devices.isEmpty()) {
        for (BluetoothDevice device : devices) {
          if (Intrinsics.areEqual(device.getAddress(), address)) {
            connected = true;
            break;
          }
        }
      }
    } catch (SecurityException ignored) {
    }
    audioConnected = connected;
    // The diagnostic fires only on a change, but the audio event below is sent every time.
    if (previous != connected) reportDiagnostic("a2dp_changed", "connected=" + connected);
    final EventChannel.EventSink sink = eventSink;
    if (sink != null) {
      sink.success(MapsKt.mapOf(
          new Pair("event", "audio"),
          new Pair("connected", audioConnected),
          new Pair("connectionId", connectionId)));
    }
  }

  public final Map buildStatePayload() {
    return MapsKt.mapOf(
        new Pair("event", "state"),
        new Pair("state", state),
        new Pair("address", address),
        new Pair("audioConnected", audioConnected),
        new Pair("error", errorMessage),
        new Pair("connectionId", connectionId));
  }

  public final void setState(String nextState, String nextError) {
    state = nextState;
    // The error is always replaced, so passing null clears any earlier message.
    errorMessage = nextError;
    final EventChannel.EventSink sink = eventSink;
    if (sink != null) sink.success(buildStatePayload());
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // Closing the app's task from recents stops the service, and onDestroy then releases the gate
    // and closes the socket.
    stopSelf();
  }
}
