/*
 * Builds byte-exact APK fixtures for the attribution tests. block lays out a signing block from ID
 * and value pairs. apk puts that block between the entries and the central directory of a
 * one-entry ZIP and moves the end record's offset to match, and centralDirectoryOffset reads that
 * offset back. Tests damage the results at positions computed from these layouts.
 */
package attribution;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes the small APKs the attribution tests read: a one-entry ZIP with a signing block. */
final class TestApk {
    static final int V2 = 0x7109871a;
    static final int TICKET = 0x6d687964;

    /** A signing block holding the pairs given as id, value, id, value, ... */
    static byte[] block(Object... pairs) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] value = (byte[]) pairs[i + 1];
            // Each pair is an 8-byte length that counts the 4-byte ID plus the value, then the ID,
            // then the value. A 3-byte value gives a length of 7 and 15 bytes in all.
            body.writeBytes(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                    .putLong(value.length + 4).putInt((Integer) pairs[i]).array());
            body.writeBytes(value);
        }
        // The size counts everything after the leading size: the pairs plus 24 for the trailing
        // size and the magic. The buffer adds 8 for the leading size itself. For one 3-byte pair
        // the size is 39 and the block is 47 bytes.
        long size = body.size() + 24;
        return ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(size).put(body.toByteArray()).putLong(size).put(ApkSignatureReader.apkSigBlockMagic).array();
    }

    /** The ZIP with the block put before its central directory, whose offset moves with it. */
    static byte[] apk(byte[] block) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[64]);
        }
        byte[] bytes = zip.toByteArray();
        int directory = centralDirectoryOffset(bytes);
        ByteBuffer apk = ByteBuffer.allocate(bytes.length + block.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(bytes, 0, directory).put(block).put(bytes, directory, bytes.length - directory);
        // capacity - 6 is the end record's offset field when there is no comment, and it grows by
        // block.length because the directory moved by that much.
        return apk.putInt(apk.capacity() - 6, directory + block.length).array();
    }

    /** The end record's directory offset (no ZIP comment, so the record is the last 22 bytes). */
    static int centralDirectoryOffset(byte[] apk) {
        return ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).getInt(apk.length - 6);
    }
}
