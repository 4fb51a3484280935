// Stand-in for Flutter's FlutterLoader (R8 name g8.d): b = getLookupKeyForAsset, the asset's path
// under the app's flutter_assets folder.
package g8;

import java.io.File;

public final class d {
    public String b(String asset) {
        return "flutter_assets" + File.separator + asset;
    }
}
