/*
 * A JUnit suite that drives the native GBFIR2_Library through JNA and checks what comes back
 * through by-reference out-parameters. Before each test, start() builds a two-finger record, adds
 * two blocks of each kind to the second finger, writes the record to bytes, frees it and parses
 * the bytes back. Each test then queries that parsed record, fills the shared b, s and i
 * references, and compares them as one string built by values(). The calls pass no record handle,
 * so their order matters: create before adding, and write before freeing.
 */
package SelbeNo;

import static org.junit.Assert.*;

import SelbeNo.GBFIR2_DllWrapper.GBFIR2_Library;
import com.sun.jna.Memory;
import com.sun.jna.ptr.*;
import java.util.Arrays;
import org.junit.*;

public class GBFIR2Test {
    /**
     * Shared by all tests; every call acts on whichever record was created or read last.
     */
    static final GBFIR2_Library lib = GBFIR2_Library.INSTANCE;
    /**
     * Sized for the widest call: readsFingerHeaderFields fills b[0..12], s[0..9] and i[0..1],
     * while write() uses i[2] for the length.
     */
    final ByteByReference[] b = new ByteByReference[13];
    final ShortByReference[] s = new ShortByReference[10];
    final IntByReference[] i = new IntByReference[3];

    /** Each test starts from this record of two fingers, the second with two blocks of each kind, read back. */
    @Before
    public void start() {
        // The arrays start with null slots, so each slot gets a fresh reference before any call
        // writes through it.
        Arrays.setAll(b, k -> new ByteByReference());
        Arrays.setAll(s, k -> new ShortByReference());
        Arrays.setAll(i, k -> new IntByReference());
        // Read back as 512 in the general header.
        lib.GBFIR2_CreateFIR(0x0200);
        // The second image's bytes come back as [1, 2, -56], since 200 cast to byte is -56; the
        // tests query this finger as index 1.
        for (byte[] image : new byte[][] {{9}, {1, 2, (byte) 200}})
            lib.GBFIR2_AddImageToFIR(image, image.length, (short) 500, (byte) 2, (short) 300, (byte) 3, (byte) 4,
                    (byte) 5, (short) 600, (byte) 6, (short) 8, (short) 70, (byte) 7, (byte) 2, (byte) 9,
                    (short) 0x1234, (short) 11, (short) 12, (short) 13, (byte) 14, (byte) 15, 16, (short) 17,
                    (short) 18);
        Memory data = new Memory(3);
        data.write(0, new byte[] {6, 7, 8}, 0, 3);
        for (int n = 1; n <= 2; n++) {
            lib.GBFIR2_AddQualityBlockData((byte) n, (short) 5, (short) 6);
            lib.GBFIR2_AddCertificationBlockData((short) 3, (byte) n);
            lib.GBFIR2_CreateAnnotationExtendedDataBlock();
            lib.GBFIR2_AddAnnotation((byte) n, (byte) 4);
            lib.GBFIR2_AddCommentExtendedDataBlock((short) n, "ab");
            // The short n is read back as the block size, so the block from n = 2 (index 1) holds
            // only 6 and 7 of the three bytes, just as its comment block holds "ab".
            lib.GBFIR2_AddVendorSpecificExtendedDataBlock((short) n, data);
            lib.GBFIR2_CreateSegmentationExtendedDataBlock((short) n, (short) 7, (byte) 8, (short) 9, (short) 10);
            // first to no segment, so it fails; then to the segment added last, in the first block
            assertEquals(n == 1 ? -1 : 0, lib.GBFIR2_AddCoordinate((short) 16, (short) 17));
            // A coordinate attaches to the last segment added, so the one added at n = 2 lands on
            // the segment added here at n = 1.
            lib.GBFIR2_AddSegmentPosition((byte) n, (byte) 14, (byte) 15);
        }
        // Writing, freeing and parsing means every test checks the record as read from its
        // encoding.
        byte[] buffer = write();
        lib.GBFIR2_FreeFIR();
        assertEquals(0, lib.GBFIR2_ReadFIRFromBuffer(buffer, buffer.length, 0));
    }

    byte[] write() {
        lib.GBFIR2_GetFIRLen(i[2]);
        byte[] buffer = new byte[i[2].getValue()];
        assertEquals(0, lib.GBFIR2_WriteFIRToBuffer(buffer));
        return buffer;
    }

    /** The values of the references, which JNA prints as "type@address=hex (value)". */
    static String values(ByReference... refs) {
        String all = "";
        // The greedy .* strips everything through the last '(' and each ')' becomes a space, so
        // "...=0x2 (2)" turns into " 2 "; the joined pieces give double spaces, which the next
        // line collapses.
        for (ByReference r : refs) all += r.toString().replaceAll(".*\\(|\\)", " ");
        return all.trim().replace("  ", " ");
    }

    @Test
    public void writesTwoFingers() {
        byte[] buffer = write(); // header 8, fingers 38 and 40, blocks 105
        // Byte 3 ends the length field, so it alone carries 191; byte 85 is the last byte of the
        // second image, 200 read as -56.
        assertEquals("191 191 -56", buffer.length + " " + (buffer[3] & 0xFF) + " " + buffer[8 + 38 + 39]);
    }

    @Test
    public void readsGeneralHeader() {
        lib.GBFIR2_GetFIRHeaderFields(i[0], s[0], b[0], b[1]);
        assertEquals("191 512 0 0", values(i[0], s[0], b[0], b[1]));
    }

    @Test
    public void readsFingerHeaderFields() {
        lib.GBFIR2_GetFingerRecordHeaderFields(1, i[0], s[0], b[0], b[1], b[2], b[3], b[4], s[1], b[5], s[2], s[3],
                b[6], b[7], b[8], b[9], s[4], s[5], s[6], s[7], b[10], b[11], b[12], s[8], s[9], i[1]);
        // 145 is the second finger's 40 bytes plus its 105 bytes of blocks, and 3 is its image
        // length.
        assertEquals("145 3 512 500 300 600 70 11 12 13 17 18 0 0 9 39 52 2 3 4 5 6 14 15 8",
                values(i[0], i[1]) + " " + values(s) + " " + values(b));
    }

    @Test
    public void readsFingerImage() {
        lib.GBFIR2_GetFingerImageSize(1, i[0]);
        byte[] image = new byte[i[0].getValue()];
        lib.GBFIR2_GetFingerImage(1, image, i[1], i[2]);
        assertEquals("3 3 [1, 2, -56]", values(i[1], i[2]) + " " + Arrays.toString(image));
    }

    @Test
    public void callsFailAfterFree() {
        lib.GBFIR2_FreeFIR();
        // Even index 0, a valid finger before the free, now fails.
        assertEquals(-1, lib.GBFIR2_GetFingerImageSize(0, i[0]));
    }

    @Test
    public void refusesTruncatedBufferAndKeepsRecord() {
        byte[] buffer = write();
        lib.GBFIR2_CreateFIR(3);
        // One byte short of the 191 written is refused.
        assertEquals(-1, lib.GBFIR2_ReadFIRFromBuffer(buffer, 190, 0));
        buffer[187]++; // the last block runs past its finger
        // The full length with an inconsistent inner length is refused as well.
        assertEquals(-1, lib.GBFIR2_ReadFIRFromBuffer(buffer, 191, 0));
        // Only the 8-byte header of the empty record from CreateFIR(3) comes back, with 3 in bytes
        // 4 and 5, so the failed reads left it unchanged.
        assertArrayEquals(new byte[] {0, 0, 0, 8, 0, 3, 0, 0}, write());
    }

    @Test
    public void qualityBlocks() {
        assertEquals(-1, lib.GBFIR2_GetFingerQualityBlock(1, 2, b[0], s[0], s[1])); // past the end
        // Indices count from 0, so index 1 is the block added at n = 2.
        lib.GBFIR2_GetFingerQualityBlock(1, 1, b[0], s[0], s[1]);
        assertEquals("2 5 6", values(b[0], s[0], s[1]));
    }

    @Test
    public void certificationBlocks() {
        lib.GBFIR2_GetNumberOfCertificationBlocks(1, i[0]);
        lib.GBFIR2_GetFingerCertificationBlock(1, 1, s[0], b[0]);
        assertEquals("2 3 2", values(i[0], s[0], b[0]));
    }

    @Test
    public void annotations() {
        lib.GBFIR2_GetNumberOfAnnotationsExtendedDataBlocks(1, b[0]);
        lib.GBFIR2_GetNumberOfAnnotations(1, (byte) 0, b[1]);
        // Block 0 holds the single annotation added at n = 1, which reads back as 1 and 4.
        lib.GBFIR2_GetAnnotation(1, (byte) 0, (byte) 0, b[2], b[3]);
        assertEquals("2 1 1 4", values(b[0], b[1], b[2], b[3]));
    }

    @Test
    public void comments() {
        lib.GBFIR2_GetNumberOfCommentExtendedDataBlocks(1, b[0]);
        lib.GBFIR2_GetSizeOfCommentExtendedDataBlock(1, (byte) 1, i[0]);
        byte[] comment = new byte[i[0].getValue()];
        lib.GBFIR2_GetCommentExtendedDataBlock(1, (byte) 1, comment);
        assertEquals("2 ab", values(b[0]) + " " + new String(comment));
    }

    @Test
    public void vendorSpecificBlocks() {
        lib.GBFIR2_GetNumberOfVendorSpecificExtendedDataBlock(1, b[0]);
        lib.GBFIR2_GetSizeOfVendorSpecificExtendedDataBlock(1, (byte) 1, i[0]);
        byte[] vendorData = new byte[i[0].getValue()];
        lib.GBFIR2_GetVendorSpecificExtendedDataBlock(1, (byte) 1, vendorData);
        assertEquals("2 [6, 7]", values(b[0]) + " " + Arrays.toString(vendorData));
    }

    @Test
    public void segmentation() {
        lib.GBFIR2_GetNumberOfSegmentExtendedDataBlocks(1, b[0]);
        lib.GBFIR2_GetSegmentationDataBlockHeader(1, (byte) 1, b[1], s[0], s[1], b[2], s[2], s[3]);
        lib.GBFIR2_GetSegmentHeader(1, (byte) 1, (byte) 0, b[3], b[4], b[5], b[6]);
        // Block 0's segment reports one coordinate, the 16 17 read next, while block 1's segment
        // reports none.
        lib.GBFIR2_GetSegmentHeader(1, (byte) 0, (byte) 0, b[7], b[8], b[9], b[10]);
        lib.GBFIR2_GetCoordinates(1, (byte) 0, (byte) 0, (byte) 0, s[4], s[5]);
        assertEquals("2 1 8 2 14 15 0 1 14 15 1 0 0 2 7 9 10 16 17 0 0 0 0", values(b) + " " + values(s));
    }
}
