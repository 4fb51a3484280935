// Stand-in for the sticky-broadcast callback's helper: the result of a broadcast is its extra named
// by first, or second when the broadcast lacks it.
package audio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class IntentHelper {
    private IntentHelper() {
    }

    public static Object buildResult(Context context, Intent intent, Object first, Object second) {
        Bundle extras = intent.getExtras();
        return extras != null && extras.containsKey((String) first) ? extras.get((String) first) : second;
    }
}
