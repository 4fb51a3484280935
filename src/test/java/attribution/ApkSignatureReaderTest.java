/*
 * Checks ApkSignatureReader.readAttributionTicket against APKs that TestApk builds and that are
 * written to temporary files. One test covers which layouts of pairs in the signing block give a
 * ticket, null or an IOException. The other covers which damage to the ZIP end record or to the
 * block's framing makes the read fail. Every case goes through read, so each one uses the
 * path-based entry point.
 */
package attribution;

import static attribution.TestApk.TICKET;
import static attribution.TestApk.V2;
import static attribution.TestApk.apk;
import static attribution.TestApk.block;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkSignatureReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] v2 = {1, 2, 3};

    /**
     * Each call writes to a fresh file, and TemporaryFolder deletes it after the test, so the
     * cases never see one another's bytes.
     */
    private String read(byte[] apk) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), apk);
        return ApkSignatureReader.readAttributionTicket(file.getPath());
    }

    private void assertRefused(byte[] apk) {
        assertThrows(IOException.class, () -> read(apk));
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void readsOneTicketBesideExactlyOneV2Pair() throws IOException {
        // A block with no ticket pair gives null, and one ticket beside a single V2 pair comes
        // back decoded as UTF-8, non-ASCII letters included.
        assertNull(read(apk(block(V2, v2))));
        assertEquals("tïcket", read(apk(block(TICKET, utf8("tïcket"), V2, v2))));
        // These are refused: a ticket with no V2 pair, two V2 pairs, two tickets, an empty ticket,
        // and a two-byte value that is not valid UTF-8.
        assertRefused(apk(block(TICKET, utf8("t"))));
        assertRefused(apk(block(V2, v2, V2, v2)));
        assertRefused(apk(block(V2, v2, TICKET, utf8("a"), TICKET, utf8("b"))));
        assertRefused(apk(block(V2, v2, TICKET, new byte[0])));
        assertRefused(apk(block(V2, v2, TICKET, new byte[] {(byte) 0xc3, 0x28})));
    }

    @Test
    public void refusesBrokenEndRecordOrBlockFrame() throws IOException {
        byte[] block = block(V2, v2);
        byte[] noEndRecord = apk(block);
        // With no ZIP comment the end record starts 22 bytes from the end, so overwriting its
        // first byte breaks the record's signature.
        noEndRecord[noEndRecord.length - 22] = 'X';
        assertRefused(noEndRecord);

        byte[] zip64 = apk(block);
        // i = 1..4 covers indexes length-3 to length-6, the four-byte directory offset, which
        // becomes 0xffffffff, the value by which ZIP defers to ZIP64 records.
        for (int i = 1; i <= 4; i++) {
            zip64[zip64.length - 2 - i] = (byte) 0xff;
        }
        assertRefused(zip64);

        byte[] sizesDisagree = apk(block);
        // The directory offset minus block.length is the block's leading 8-byte size, and adding 8
        // to its low byte makes it disagree with the trailing size.
        sizesDisagree[TestApk.centralDirectoryOffset(sizesDisagree) - block.length] += 8;
        assertRefused(sizesDisagree);
    }
}
