/*
 * Feeds EventReceiver with system state and broadcasts controlled through Robolectric shadows, and
 * checks each receiver kind. Kind 2 turns the active network into an integer state sent through
 * NetworkStateSender. Kind 3 finishes a WebViewActivity only for the close action, and kind 4,
 * with an audio.ResultCallback, reports an extra from broadcasts it is not skipping. stateFor sets
 * the shadow ConnectivityManager's active network, runs one connectivity broadcast and returns the
 * first state sent.
 */
package c7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.bluetooth.connection.EventReceiver;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.NetworkStateSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 17: EventReceiver kinds 2 (network state), 3 (close broadcast) and default (sticky result). */
@RunWith(RobolectricTestRunner.class)
public class ReceiverKindsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int stateFor(int type, int subtype) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A type below zero means no active network at all. Any other type gets a connected
        // network with the given subtype.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        List<Integer> sent = new ArrayList<>();
        // A fresh receiver and list per call means only this call's state is returned, and a
        // receiver that sends nothing makes get(0) throw.
        new EventReceiver(2, new NetworkStateSender(sent::add)).onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return sent.get(0);
    }

    @Test
    public void networkTypesMapToStateCodes() {
        assertEquals(1, stateFor(-1, 0));
        assertEquals(2, stateFor(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(3, stateFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(4, stateFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        // IWLAN is on the mobile type, yet it maps to the Wi-Fi code 2.
        assertEquals(2, stateFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_IWLAN));
        assertEquals(9, stateFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        // A mobile subtype the receiver does not single out falls to 6.
        assertEquals(6, stateFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
        assertEquals(7, stateFor(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals(8, stateFor(ConnectivityManager.TYPE_BLUETOOTH, 0));
        // From API 31, LTE goes through the notifier, which tells 5G (NR) from LTE.
        assertEquals(5, stateFor(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // The telephony shadow now reports NR as its data network type and grants phone-state
        // permission. A WiMAX network then reads as 9, so here the answer comes from telephony and
        // not from the connectivity type.
        shadowOf(context.getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
        assertEquals(9, stateFor(ConnectivityManager.TYPE_WIMAX, 0));
    }

    @Test
    public void onlyTheCloseBroadcastFinishesTheWebView() {
        // create() only, so the activity is live and isFinishing starts false.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).create().get();
        EventReceiver receiver = new EventReceiver(3, activity);
        // Any action other than the close action is ignored.
        receiver.onReceive(context, new Intent("other"));
        assertFalse(activity.isFinishing());
        receiver.onReceive(context, new Intent("close action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickyBroadcastIsSkippedAndLaterOnesAnswered() {
        List<Object> results = new ArrayList<>();
        Intent sticky = new Intent("battery").putExtra("level", 40);
        // The sticky intent is handed to the receiver when it registers but skipped, so only the
        // later value 55 reaches results.
        context.sendStickyBroadcast(sticky);
        context.registerReceiver(new EventReceiver(4, new audio.ResultCallback("level", -1, results::add)),
                new IntentFilter("battery"));
        context.sendBroadcast(new Intent("battery").putExtra("level", 55));
        // Registered receivers get broadcasts on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(55), results);
    }
}
