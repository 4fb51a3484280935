// Stand-in for the messaging plugin's asset file (fluwx WeChatAssetFile, not served; R8 name):
// c = the asset's file descriptor.
package y6;

import android.content.res.AssetFileDescriptor;

public final class a_2 {
    public final AssetFileDescriptor c;

    public a_2(AssetFileDescriptor c) {
        this.c = c;
    }
}
