// Stand-in for the network-state plugin's API 31+ notifier: an LTE connection is sent as 9 when the
// telephony service reports an NR (5G) data network, else (or without permission) as 5.
package network;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class NetworkStatusNotifier {
    private NetworkStatusNotifier() {
    }

    public static void notifyStatus(Context context, NetworkStateSender sender) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean nr = false;
        try {
            nr = telephony != null && telephony.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_NR;
        } catch (SecurityException ignored) {
            // Without the phone-state permission the network stays LTE.
        }
        NetworkStateSender.sendState(nr ? 9 : 5, sender);
    }
}
