/*
 * Carries one save from the picker back to Dart. The constructor fixes context and result, bytes,
 * savedName and savedType are filled in later, and MainThreadTask answers result.
 */
package filepicker;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

/**
 * The file picker's save in progress: the bytes to write to the document the user picked, the
 * name and type it was saved under, and the Dart call that waits for the saved path.
 */
public final class FileSaveDelegate {
    public final Context context;
    public final MethodChannel.Result result;
    public byte[] bytes;
    public String savedName;
    public String savedType;

    public FileSaveDelegate(Context context, MethodChannel.Result result) {
        this.context = context;
        this.result = result;
    }
}
