// Stands for kotlin.io.ByteStreamsKt (copyTo) under its R8 name; hands on to ByteStreamsKt.copyTo with the default 8192-byte buffer.
package l4;

import java.io.InputStream;
import java.io.OutputStream;
import kotlin.io.ByteStreamsKt;

public final class c_2 {
    private c_2() {
    }

    public static long j(InputStream in, OutputStream out) {
        return ByteStreamsKt.copyTo(in, out, 8192);
    }
}
