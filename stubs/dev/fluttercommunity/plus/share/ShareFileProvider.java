// Stand-in for the share plugin's ShareFileProvider (not served): the FileProvider its manifest
// declares, under its own class name, for the files a share hands out.
package dev.fluttercommunity.plus.share;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
