/*
 * Writes small zip files with and without an archive comment and checks what
 * ZipEocdLocator.findEndOfCentralDirectory finds for each: the offset of the
 * end-of-central-directory record, its signature and the comment length stored in it. A file of
 * 100 zero bytes must give null.
 */
package app.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipEocdLocatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Pair<ByteBuffer, Long> locate(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            return ZipEocdLocator.findEndOfCentralDirectory(raf);
        }
    }

    private File zip(String comment) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("hello".getBytes("UTF-8"));
            zip.setComment(comment);
        }
        return file;
    }

    @Test
    public void findsTheRecordWithAndWithoutComment() throws Exception {
        for (String comment : new String[]{null, "channelId=google"}) {
            File file = zip(comment);
            int commentLength = comment == null ? 0 : comment.length();
            Pair<ByteBuffer, Long> eocd = locate(file);
            // The record's fixed part is 22 bytes, and the comment follows it. With the
            // 16-character comment the offset is file length minus 22 minus 16; with no comment it
            // is file length minus 22.
            assertEquals(file.length() - 22 - commentLength, (long) eocd.getSecond());
            // 0x06054b50 is the record's signature read as a little-endian int, so the returned
            // buffer has to be in little-endian order.
            assertEquals(0x06054b50, eocd.getFirst().getInt(0));
            // The comment length sits at offset 20 of the record as an unsigned 16-bit field.
            assertEquals(commentLength, ZipEocdLocator.readUnsignedShort(eocd.getFirst(), 20));
        }
        File notZip = tmp.newFile();
        Files.write(notZip.toPath(), new byte[100]);
        assertNull(locate(notZip));
    }
}
