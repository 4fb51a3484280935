/*
 * Replaces any file already at the target, copies through an 8 * 1024 = 8192-byte buffer, and
 * returns the target file.
 */
package files;

import java.io.File;

import kotlin.io.FilesKt;

/** Copies a file over any file already at the target, as Kotlin's File.copyTo(target, true). */
public final class FileCopier {
    private FileCopier() {
    }

    public static File copy(File source, File target) {
        return FilesKt.copyTo(source, target, true, 8 * 1024);
    }
}
