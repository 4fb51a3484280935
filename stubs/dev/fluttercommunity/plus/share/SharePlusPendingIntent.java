// Stand-in for the share plugin's SharePlusPendingIntent (not served): the receiver the share
// chooser calls back with the app the user picked, kept in result.
package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SharePlusPendingIntent extends BroadcastReceiver {
    public static String result = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        result = chosen == null ? "" : chosen.flattenToString();
    }
}
