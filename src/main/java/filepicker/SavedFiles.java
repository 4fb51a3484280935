/*
 * Maps a URI that the document picker returned to a file path, for saves that Dart then reads by
 * path.
 */
package filepicker;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/** Paths of the documents the file picker saved to. */
public final class SavedFiles {
    private SavedFiles() {
    }

    /**
     * The file path behind a saved document: a file URI's own path, or the place on the primary
     * storage a storage document stands for; null when the URI names no such place.
     */
    public static String resolveSavedUri(Context context, Uri uri, String name, String type) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Example: the document ID "primary:Download/a.txt" splits into "primary" and
            // "Download/a.txt", which gives that path under external storage. An ID without ':',
            // or one on another volume, gives null.
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (id.length == 2 && "primary".equalsIgnoreCase(id[0])) {
                return new File(Environment.getExternalStorageDirectory(), id[1]).getPath();
            }
        }
        return null;
    }
}
