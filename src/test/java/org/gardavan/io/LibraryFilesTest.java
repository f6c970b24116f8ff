/*
 * Exercises file helpers on app assets and temporary files: ZipUtils extraction from a zip
 * packaged as the asset db.jpg, seeking in an asset stream, CPackInputStream segments under each
 * caching mode, closing while caching runs, and CRandomAccessFile's little-endian numbers. Inputs
 * are written into the TemporaryFolder or read from assets, and results are compared with bytes
 * read by other means.
 */
package org.gardavan.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.io.BaseInputStream;

import org.apache.commons.io.IOUtils;
import org.gardavan.util.ZipUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void extractsOneEntryOfAnAssetZip() throws Exception {
        // The first entry's name is read with java.util.zip, so the test does not depend on the
        // name.
        ZipInputStream zip = new ZipInputStream(context.getAssets().open("db.jpg"));
        String entry = zip.getNextEntry().getName();
        zip.close();
        File database = new File(folder.getRoot(), "law.db");

        ZipUtils.extractFromAssets(context, "db.jpg", entry, database.getPath());

        byte[] header = new byte[15];
        System.arraycopy(Files.readAllBytes(database.toPath()), 0, header, 0, 15);
        // An SQLite database file begins with these 15 characters.
        assertEquals("SQLite format 3", new String(header, StandardCharsets.US_ASCII));
        // A missing entry must throw FileNotFoundException and leave no output file; reaching
        // assertTrue(false) means nothing was thrown.
        try {
            ZipUtils.extractFromAssets(context, "db.jpg", "no such entry", new File(folder.getRoot(), "x").getPath());
            assertTrue(false);
        } catch (FileNotFoundException expected) {
            assertTrue(!new File(folder.getRoot(), "x").exists());
        }
    }

    @Test
    public void readsAndSeeksAnAsset() throws Exception {
        byte[] font = IOUtils.toByteArray(context.getAssets().open("fonts/IRAN_Sans.ttf"));
        BaseInputStream in = AndroidBaseInputStream.createFromAsset(context, "fonts/IRAN_Sans.ttf");

        // read returns 0 to 255, so the signed byte is masked to compare.
        assertEquals(font[0] & 0xff, in.read());
        // Seeks forward to 1000 and then back to 4, so both directions are checked.
        in.seek(1000);
        assertEquals(font[1000] & 0xff, in.read());
        in.seek(4);
        assertEquals(font[4] & 0xff, in.read());
        in.close();
    }

    @Test
    public void readsTheSegmentsOfAPackFile() throws Exception {
        File pack = folder.newFile("data.pack");
        CRandomAccessFile out = new CRandomAccessFile(pack, "rw");
        // Pack layout: segment count 2, lengths 3 and 2, then the data, so segment 0 is "abc" and
        // segment 1 is "de".
        out.writeInt(2);
        out.writeInt(3);
        out.writeInt(2);
        out.writeBytes("abcde");
        out.close();

        // Every caching mode must give the same segments.
        for (CPackInputStream.CasheStream caching : CPackInputStream.CasheStream.values()) {
            CPackInputStream in = new CPackInputStream(pack, caching);
            assertEquals(2, in.segmentCount());
            // Segment 1 is read before segment 0 to show that segments can be read in any order.
            assertEquals("de", IOUtils.toString(in.getSegmentStream(1), StandardCharsets.US_ASCII));
            assertEquals("abc", IOUtils.toString(in.getSegmentStream(0), StandardCharsets.US_ASCII));
            // Index 2 is past the last segment and yields null.
            assertNull(in.getSegmentStream(2));
            in.close();
        }
    }

    @Test
    public void closeStopsTheCachingOfAllSegments() throws Exception {
        // 20000 segments of 4 bytes: a 4-byte count, 80000 bytes of lengths and 80000 zero bytes
        // of data.
        ByteBuffer data = ByteBuffer.allocate(4 + 8 * 20000).order(ByteOrder.LITTLE_ENDIAN);
        data.putInt(20000);
        for (int i = 0; i < 20000; i++)
            data.putInt(4);
        File pack = folder.newFile("many.pack");
        Files.write(pack.toPath(), data.array());

        // the caching thread may be anywhere in its work when close comes
        for (int i = 0; i < 10; i++) {
            // Caching starts at construction and again through cacheData, so close has to stop
            // work that is already running.
            final CPackInputStream in = new CPackInputStream(pack, CPackInputStream.CasheStream.ATFIRST);
            in.cacheData(CPackInputStream.CasheStream.ATFIRST);
            Thread closer = new Thread() {
                public void run() {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            };
            closer.start();
            closer.join(5000);
            // A closer thread still alive after five seconds means close blocked on the caching.
            assertFalse(closer.isAlive());
        }
    }

    @Test
    public void readsAndWritesLittleEndianNumbers() throws Exception {
        File file = folder.newFile("numbers.bin");
        CRandomAccessFile out = new CRandomAccessFile(file, "rw");
        out.writeInt(1);
        // Only the low 16 bits are kept: 0x12345 becomes 0x2345, written as 45 23.
        out.writeShort(0x12345);
        // -2 is written as FE followed by seven FF bytes.
        out.writeLong(-2);
        out.writeChar('\u0627');
        out.close();

        // Every value is stored low byte first, so U+0627 becomes 27 06.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0x45, 0x23, -2, -1, -1, -1, -1, -1, -1, -1, 0x27, 0x06},
                Files.readAllBytes(file.toPath()));
        CRandomAccessFile in = new CRandomAccessFile(file, "r");
        assertEquals(1, in.readInt());
        assertEquals(0x2345, in.readUnsignedShort());
        assertEquals(-2, in.readLong());
        assertEquals('\u0627', in.readChar());
        in.close();
    }

    @Test
    public void writesCharsAsTwoBytesAndEndsAsAStream() throws Exception {
        File file = folder.newFile("chars.bin");
        CRandomAccessFile out = new CRandomAccessFile(file, "rw");
        // Each char is written as two bytes, low byte first, so 'b' becomes 'b', 0.
        out.writeChars("\u0627b");
        out.close();

        CRandomAccessFile in = new CRandomAccessFile(file, "r");
        assertEquals('\u0627', in.readChar());
        assertEquals('b', in.readChar());
        in.seek(0);
        // After seek(0), IOUtils reads the file as an InputStream up to its end.
        assertArrayEquals(new byte[]{0x27, 0x06, 'b', 0}, IOUtils.toByteArray(in));
        in.close();
    }
}
