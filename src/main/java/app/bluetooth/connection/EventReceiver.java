/*
 * Dispatches system broadcasts to one of five behaviours, chosen by the kind given at
 * construction, and casts the stored target to the type that behaviour needs. Kind 0 turns
 * Bluetooth discovery, naming, bonding and adapter broadcasts into maps pushed on the event sink
 * held by MicrophoneService. Kind 1 feeds A2DP and adapter changes to a MicrophoneService so it
 * can refresh state or disconnect. Kind 2 maps the active network to an integer code for a
 * NetworkStateSender, kind 3 closes a WebViewActivity, and any other kind hands a non-sticky
 * intent to a ResultCallback. Kind and target must agree, because each case casts without checking
 * and a mismatch throws ClassCastException on the first broadcast.
 */
package app.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zennonor.app.MicrophoneService;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import audio.IntentHelper;
import audio.ResultCallback;
import collections.MapFactory;
import io.flutter.plugin.common.EventChannel.EventSink;
import lang.ObjectEquality;
import network.BuildVersion;
import network.NetworkStateSender;
import network.NetworkStatusNotifier;
import strings.BlankChecker;
import tuple.KeyValue;

public final class EventReceiver extends BroadcastReceiver {
   /**
    * Held only as Object and cast on every broadcast, so one receiver class can serve any of the
    * five behaviours.
    */
   public final Object target;
   // Selects which of the merged receiver behaviours onReceive runs.
   public final int kind;

   public EventReceiver(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // Every case ends in return, so no behaviour ever runs after another.
      switch(this.kind){
         case 0: {
            BluetoothMicrophonePlugin target = (BluetoothMicrophonePlugin)this.target;
            String action = intent.getAction();
            // A broadcast with a null action falls out of this case without sending anything.
            if (action != null) {
               switch (action) {
                  // Found and name-changed broadcasts share one path. The discovery flag reads the
                  // action again to tell them apart, which yields event "device" or "device_name".
                  case "android.bluetooth.device.action.NAME_CHANGED":
                  case "android.bluetooth.device.action.FOUND":
                     BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                     // Both a device extra and connect permission are required; otherwise the
                     // broadcast is dropped before any device name or address is read.
                     if (device != null && target.hasConnectPermission()) {
                        boolean discovery = ObjectEquality.areEqual(intent.getAction(), "android.bluetooth.device.action.FOUND");
                        String name = intent.getStringExtra("android.bluetooth.device.extra.NAME");
                        // A blank name extra is treated like a missing one, so the name falls back
                        // to device.getName(). For example, an extra of "  " yields the device's
                        // stored name, which may itself be null.
                        if (name != null) {
                           if (BlankChecker.isBlank(name)) {
                              name = null;
                           }

                           if (name == null) {
                              name = device.getName();
                           }
                        } else {
                           name = device.getName();
                        }

                        String typeEvent = discovery ? "device" : "device_name";
                        KeyValue[] pairs= new KeyValue[4];
                        pairs[0] = new KeyValue<>("event", typeEvent);
                        pairs[1] = new KeyValue<String, String>("name", name);
                        pairs[2] = new KeyValue<String, String>("address", device.getAddress());
                        // 12 is BluetoothDevice.BOND_BONDED, so bonded is true only for a
                        // completed bond.
                        pairs[3] = new KeyValue<String, Boolean>("bonded", device.getBondState() == 12);

                        // A LinkedHashMap keeps event, name, address and bonded in insertion order
                        // and stays mutable, so rssi can be appended for discovery results.
                        LinkedHashMap<String,Object> map = new LinkedHashMap<>(MapFactory.capacityFor(pairs.length));
                        MapFactory.fillMap(map, pairs);
                        if (discovery) {
                           // When a found broadcast lacks an RSSI extra, the value is
                           // Short.MIN_VALUE (-32768), widened to int before it is stored.
                           int rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
                           map.put("rssi", rssi);
                        }

                        // The sink is read once into a local and null-checked, so events are
                        // silently dropped while no listener is attached.
                        EventSink bluetoothSink = MicrophoneService.eventSink;
                        if (bluetoothSink != null) {
                           bluetoothSink.success(map);
                        }
                     }
                     break;
                  case "android.bluetooth.device.action.BOND_STATE_CHANGED":
                     BluetoothDevice bondDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                     if (bondDevice != null && target.hasConnectPermission()) {
                        // Integer.MIN_VALUE marks a missing bond-state extra. The break leaves the
                        // action switch without emitting, after which the method returns.
                        int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                        if (bondState == Integer.MIN_VALUE) {
                           break;
                        }

                        EventSink bluetoothSinkBond = MicrophoneService.eventSink;
                        if (bluetoothSinkBond != null) {
                           KeyValue[] bondEntries= new KeyValue[5];
                           bondEntries[0] = new KeyValue<>("event", "bond");
                           bondEntries[1] = new KeyValue<>("address", bondDevice.getAddress());
                           bondEntries[2] = new KeyValue<>("name", bondDevice.getName());
                           // 11 is BOND_BONDING, so a state of 10 (BOND_NONE), as after a pairing
                           // is removed, reports both flags false.
                           bondEntries[3] = new KeyValue<>("bonded", bondState == 12);
                           bondEntries[4] = new KeyValue<String, Boolean>("bonding", bondState == 11);
                           bluetoothSinkBond.success(MapFactory.mapOf(bondEntries));
                        }
                     }
                     break;
                  case "android.bluetooth.adapter.action.DISCOVERY_STARTED":
                     if (target.discovering) {
                        // Discovery is stopped while a request is pending, the service is active or an audio device is connected.
                        if (MicrophoneService.requestGate.current == null) {
                           MicrophoneService instance = MicrophoneService.instance;
                           // && binds tighter than ||, so this reads (instance non-null and
                           // active) or any connected audio device. A null instance still cancels
                           // discovery when audio devices exist.
                           if (instance != null && instance.active || !target.connectedAudioDevices().isEmpty()) {
                              target.cancelDiscovery();
                           }
                        } else {
                           target.cancelDiscovery();
                        }
                     }

                     EventSink bluetoothSinkStart = MicrophoneService.eventSink;
                     if (bluetoothSinkStart != null) {
                        KeyValue[] disc= new KeyValue[2];
                        disc[0] = new KeyValue<>("event", "discovery");
                        // The started event reports scanning only when the plugin's discovering
                        // flag is set and isScanning agrees, whereas the finished event below
                        // consults isScanning alone.
                        boolean scanning=target.discovering && BluetoothMicrophonePlugin.isScanning(target);
                        disc[1]=new KeyValue<>("scanning",scanning);
                        bluetoothSinkStart.success(MapFactory.mapOf(disc));
                     }

                     return;
                  case "android.bluetooth.adapter.action.DISCOVERY_FINISHED":
                     EventSink bluetoothSinkEnd = MicrophoneService.eventSink;
                     if (bluetoothSinkEnd != null) {
                        KeyValue[] discovery= new KeyValue[2];
                        discovery[0] = new KeyValue<>("event", "discovery");
                        boolean scanning=BluetoothMicrophonePlugin.isScanning(target);
                        discovery[1] = new KeyValue<>("scanning", scanning);
                        bluetoothSinkEnd.success(MapFactory.mapOf(discovery));
                     }

                     return;
                  case "android.bluetooth.adapter.action.STATE_CHANGED":
                     EventSink bluetoothSinkState = MicrophoneService.eventSink;
                     if (bluetoothSinkState != null) {
                        // Only the event name is sent; the adapter's new state itself is not
                        // forwarded.
                        Map<String, String> discovery = Collections.singletonMap("event", "bluetooth_state_changed");
                        bluetoothSinkState.success(discovery);
                     }
               }
            }

            return;
         }

         case 1:
            MicrophoneService serviceTarget = (MicrophoneService)this.target;
            // Playing-state changes only produce a diagnostic and never call updateA2dpState;
            // every other action for this kind refreshes A2DP state first.
            if (ObjectEquality.areEqual(intent.getAction(), "android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED")) {
               BluetoothDevice playingDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
               // Only broadcasts about the device whose address the service holds are reported.
               if (ObjectEquality.areEqual(playingDevice != null ? playingDevice.getAddress() : null, serviceTarget.address)) {
                  int playingState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
                  // A2DP STATE_PLAYING is 10, so "state=10 streaming=true" marks active streaming,
                  // and -1 means the state extra was absent.
                  serviceTarget.reportDiagnostic("a2dp_stream", "state=" + playingState + " streaming=" + (playingState == 10));
               }
            } else {
               serviceTarget.updateA2dpState();
               if (ObjectEquality.areEqual(intent.getAction(), "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                  // Profile state 0 is STATE_DISCONNECTED; only a disconnect of the service's own
                  // device ends the session with reason a2dp_disconnected.
                  if (intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1) == 0) {
                     BluetoothDevice sourceDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                     if (ObjectEquality.areEqual(sourceDevice != null ? sourceDevice.getAddress() : null, serviceTarget.address)) {
                        serviceTarget.disconnect("a2dp_disconnected");
                     }
                  }
               }

               if (ObjectEquality.areEqual(intent.getAction(), "android.bluetooth.adapter.action.STATE_CHANGED")) {
                  // Adapter state 10 is BluetoothAdapter.STATE_OFF; turning-on, turning-off and
                  // other transitions are ignored here.
                  if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1) == 10) {
                     serviceTarget.disconnect("bluetooth_off");
                  }
               }
            }

            return;
         case 2: {
            NetworkStateSender sender = (NetworkStateSender)this.target;

            ConnectivityManager networkStateSender = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The code starts at 0 and stays 0 when the connectivity service is unavailable or a
            // SecurityException cuts the lookup short.
            int state = 0;
            if (networkStateSender != null) {
               try {
                  NetworkInfo activeNetworkInfo = networkStateSender.getActiveNetworkInfo();
                  // No active network, or one that is not yet connected, gives code 1.
                  if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                     state = 1;
                  } else {
                     switch (activeNetworkInfo.getType()) {
                           case ConnectivityManager.TYPE_MOBILE:
                           case ConnectivityManager.TYPE_MOBILE_DUN:
                           case ConnectivityManager.TYPE_MOBILE_HIPRI:
                           {
                              // Mobile networks are graded by radio subtype: GPRS and EDGE give 3,
                              // the UMTS, CDMA, EVDO, HSPA and similar group gives 4, LTE gives 5,
                              // IWLAN gives 2 like Wi-Fi, and unlisted subtypes give 6.
                              switch (activeNetworkInfo.getSubtype()) {
                                 case TelephonyManager.NETWORK_TYPE_GPRS:
                                 case TelephonyManager.NETWORK_TYPE_EDGE:
                                    state = 3;
                                    break;
                                 case TelephonyManager.NETWORK_TYPE_UMTS:
                                 case TelephonyManager.NETWORK_TYPE_CDMA:
                                 case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                 case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                 case TelephonyManager.NETWORK_TYPE_1xRTT:
                                 case TelephonyManager.NETWORK_TYPE_HSDPA:
                                 case TelephonyManager.NETWORK_TYPE_HSUPA:
                                 case TelephonyManager.NETWORK_TYPE_HSPA:
                                 case TelephonyManager.NETWORK_TYPE_IDEN:
                                 case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                 case TelephonyManager.NETWORK_TYPE_EHRPD:
                                 case TelephonyManager.NETWORK_TYPE_HSPAP:
                                 case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    state = 4;
                                    break;
                                 case TelephonyManager.NETWORK_TYPE_LTE:
                                    state = 5;
                                    break;
                                 case TelephonyManager.NETWORK_TYPE_IWLAN:
                                    state = 2;
                                    break;
                                 case TelephonyManager.NETWORK_TYPE_NR:
                                    // NR yields 9 only on SDK 29 or later and otherwise falls back
                                    // to 0, the same code as an unavailable service.
                                    state = BuildVersion.sdkInt >= 29 ? 9 : 0;
                                    break;
                                 default:
                                    state = 6;
                              }
                              break;
                           }
                           case ConnectivityManager.TYPE_WIFI:
                           {
                              state = 2;
                              break;
                           }
                           case ConnectivityManager.TYPE_WIMAX:
                           {
                              state = 5;
                              break;
                           }
                           case ConnectivityManager.TYPE_ETHERNET:
                           {
                              state = 7;
                              break;
                           }
                           // Any other connected transport, such as Bluetooth tethering or VPN,
                           // gives 8.
                           default:
                           {
                              state = 8;
                           }
                     }
                  }
               } catch (SecurityException ignored) {
                  // Without permission the network state stays unknown.
               }
            }

            // On SDK 31 or later, a code of 5 (LTE or WiMAX) is not sent directly but handed to
            // NetworkStatusNotifier with the context; every other code goes straight to sendState.
            if (BuildVersion.sdkInt >= 31 && state == 5) {
               NetworkStatusNotifier.notifyStatus(context, sender);
            } else {
               NetworkStateSender.sendState(state, sender);
            }

            return;
         }

         case 3:
            String action = intent.getAction();
            Object webViewTarget = (WebViewActivity)this.target;
            if (action != null) {
               // Only the literal action "close action" finishes the activity; any other action is
               // ignored.
               if ("close action".equals(action)) {
                  ((WebViewActivity)webViewTarget).finish();
               }
            }
            return;
         default:
         // isInitialStickyBroadcast is true for the cached sticky intent delivered at
         // registration, so only fresh broadcasts build a result from the callback's first and
         // second values.
         if (!this.isInitialStickyBroadcast()) {
            ResultCallback defaultTarget = (ResultCallback)this.target;
            defaultTarget.onResult(IntentHelper.buildResult(context, intent, defaultTarget.first, defaultTarget.second));
         }

         return;
      }
   }
}
