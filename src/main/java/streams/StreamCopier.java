/*
 * Reads until the end of the stream through InputStream.transferTo and leaves both streams open;
 * the count is a long, so it may exceed Integer.MAX_VALUE.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stream to the end into another; returns the byte count. */
public final class StreamCopier {
    private StreamCopier() {
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }
}
