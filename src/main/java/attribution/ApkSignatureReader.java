/*
 * Finds the APK signing block that sits just before a ZIP central directory and pulls an optional
 * attribution ticket from one of its ID-value pairs. readAttributionTicket locates the end of
 * central directory record in the file tail. It uses that record's offsets to read the 24-byte
 * signing block footer and then the whole block. It checks the block's size fields and magic, then
 * walks the pairs. The little-endian readers and regionMatches are the byte-level helpers it uses
 * for each field.
 */
package attribution;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public abstract class ApkSignatureReader {
    /**
     * Sixteen ASCII bytes that end the signing block; they are checked both in the footer read
     * before the central directory and at the end of the fully read block.
     */
    public static final byte[] apkSigBlockMagic = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    // Pair ID of the APK Signature Scheme v2 block.
    private static final int apkSignatureSchemeV2BlockId = 0x7109871a;
    // Pair ID of the pair that carries the attribution ticket.
    private static final int attributionTicketPairId = 0x6d687964;

    /** Reads the attribution ticket from the APK signing block; null if the block has none. */
    public static String readAttributionTicket(String apkPath) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long apkLength = apk.length();
            // Files shorter than 46 bytes are rejected before any record is searched.
            if (apkLength < 46L) {
                throw new IOException("APK is too small");
            }
            // A ZIP end of central directory record is 22 bytes followed by at most 65535 comment
            // bytes, so it must lie within the last 65557 bytes; smaller files are read whole.
            int tailLength = (int) Math.min(apkLength, 65557L);
            long tailOffset = apkLength - tailLength;
            byte[] tail = new byte[tailLength];
            apk.seek(tailOffset);
            apk.readFully(tail);

            // Search backwards for the ZIP end of central directory record.
            for (int eocd = tailLength - 22; eocd >= 0; eocd--) {
                if (tail[eocd] == 'P'
                        && tail[eocd + 1] == 'K'
                        && tail[eocd + 2] == 5
                        && tail[eocd + 3] == 6
                        && eocd + 22 + (ByteBuffer.wrap(tail, eocd + 20, 2).order(ByteOrder.LITTLE_ENDIAN).getShort()
                                & 0xffff) == tailLength) {
                    // The central directory's offset and size come from offsets 16 and 12 of the
                    // record, read as unsigned 32-bit values.
                    long centralDirectoryOffset = readLittleEndianUnsignedInt(tail, eocd + 16);
                    long centralDirectorySize = readLittleEndianUnsignedInt(tail, eocd + 12);
                    // All-ones values signal ZIP64 and are refused. The central directory must end
                    // exactly where the end record starts, in absolute file position, and must
                    // leave at least 32 bytes before it for a minimal signing block (8-byte size
                    // plus 24-byte footer).
                    if (centralDirectoryOffset == 0xffffffffL
                            || centralDirectorySize == 0xffffffffL
                            || centralDirectorySize + centralDirectoryOffset != tailOffset + eocd
                            || centralDirectoryOffset < 32L) {
                        throw new IOException("APK has an invalid central directory");
                    }

                    // The footer is the last 24 bytes before the central directory: an 8-byte
                    // block size followed by the 16-byte magic.
                    byte[] footer = new byte[24];
                    apk.seek(centralDirectoryOffset - 24);
                    apk.readFully(footer);
                    if (!regionMatches(8, footer, apkSigBlockMagic)) {
                        throw new IOException("APK has no signing block");
                    }
                    long blockSize = readLittleEndianLong(footer, 0);
                    // The size excludes its own leading 8-byte field. The upper bound keeps the
                    // whole block at or below 16777216 bytes, so the int cast below cannot
                    // overflow, and the block must fit before the central directory.
                    if (blockSize < 24L || blockSize > 16777208L || blockSize + 8 > centralDirectoryOffset) {
                        throw new IOException("APK signing block is invalid");
                    }
                    int blockLength = (int) (blockSize + 8);
                    byte[] block = new byte[blockLength];
                    apk.seek(centralDirectoryOffset - blockSize - 8);
                    apk.readFully(block);
                    // blockEnd is where the footer starts inside the block, so pairs occupy bytes
                    // 8 up to blockEnd; the leading and trailing size copies must agree.
                    int blockEnd = blockLength - 24;
                    if (readLittleEndianLong(block, 0) != blockSize
                            || readLittleEndianLong(block, blockEnd) != blockSize
                            || !regionMatches(blockLength - 16, block, apkSigBlockMagic)) {
                        throw new IOException("APK signing block is inconsistent");
                    }

                    int position = 8;
                    String ticket = null;
                    int v2Blocks = 0;
                    // Each pair is an 8-byte length, then a 4-byte ID and length minus 4 value
                    // bytes. A length below 4, or one that overruns the pairs area, is rejected;
                    // for example, with 20 bytes remaining the largest accepted length is 12.
                    while (position < blockEnd) {
                        int remaining = blockEnd - position;
                        if (remaining < 12) {
                            throw new IOException("Truncated signing block pair");
                        }
                        long length = readLittleEndianLong(block, position);
                        if (length < 4L || length > remaining - 8L) {
                            throw new IOException("Invalid signing block pair length");
                        }
                        int id = (int) readLittleEndianUnsignedInt(block, position + 8);
                        int valueLength = (int) (length - 4);
                        if (id == apkSignatureSchemeV2BlockId) {
                            v2Blocks++;
                        }
                        if (id == attributionTicketPairId) {
                            // Only one ticket pair of 1 to maxTicketBytes bytes is accepted. The
                            // decoder reports bad input rather than replacing it, so malformed
                            // UTF-8 fails the whole read.
                            if (ticket != null || valueLength == 0 || valueLength > AttributionPlugin.maxTicketBytes) {
                                throw new IOException("Invalid or duplicate attribution ticket");
                            }
                            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                                    .onMalformedInput(CodingErrorAction.REPORT)
                                    .onUnmappableCharacter(CodingErrorAction.REPORT);
                            try {
                                ticket = decoder.decode(ByteBuffer.wrap(block, position + 12, valueLength)).toString();
                            } catch (Exception error) {
                                throw new IOException("Attribution ticket is not UTF-8", error);
                            }
                        }
                        // Advances past the 8-byte length field plus the ID and value that the
                        // length counts.
                        position += (int) length + 8;
                    }
                    // The pairs must tile the area exactly and the v2 signature pair must appear
                    // exactly once; a missing ticket pair still yields null.
                    if (position != blockEnd || v2Blocks != 1) {
                        throw new IOException("APK must contain one valid v2 signing pair");
                    }
                    return ticket;
                }
            }
            throw new IOException("APK has no valid ZIP end record");
        }
    }

    /**
     * Reads four bytes as little-endian and masks them to a non-negative long, so 0xffffffff comes
     * back as 4294967295 rather than -1.
     */
    public static long readLittleEndianUnsignedInt(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
    }

    public static long readLittleEndianLong(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /** Whether {@code bytes} contains {@code expected} starting at {@code offset}. */
    public static boolean regionMatches(int offset, byte[] bytes, byte[] expected) {
        // Callers must keep offset plus expected.length within bytes, otherwise indexing throws;
        // the fixed footer and block offsets above stay inside.
        for (int index = 0; index < expected.length; index++) {
            if (bytes[offset + index] != expected[index]) {
                return false;
            }
        }
        return true;
    }
}
