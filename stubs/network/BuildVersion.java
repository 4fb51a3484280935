// Stand-in for the network-state plugin's SDK-level helper: sdkInt = the device's API level.
package network;

import android.os.Build;

public final class BuildVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private BuildVersion() {
    }
}
