/*
 * Locates a ZIP file's end-of-central-directory record by reading the file's tail into a
 * little-endian buffer and scanning backwards for the record signature. A short read assuming no
 * archive comment is tried first, then one covering the largest possible comment. The result pairs
 * a buffer starting at the record with the record's absolute offset in the file.
 */
package app.zip;

import app.util.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipFile;

public abstract class ZipEocdLocator {

    /**
     * Callers rely on little-endian reads, so any other byte order is rejected with
     * IllegalArgumentException.
     */
    public static void checkLittleEndian(ByteBuffer byteBuffer) {
        if (byteBuffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    // Scans backwards for the end-of-central-directory signature whose comment length field
    // matches the number of bytes following the 22-byte record.
    private static int findEocdOffset(ByteBuffer byteBuffer) {
        checkLittleEndian(byteBuffer);
        int capacity = byteBuffer.capacity();
        if (capacity < 22) {
            return -1;
        }
        int lastOffset = capacity - 22;
        // The comment length field is unsigned 16-bit, so no candidate lies more than 65535 bytes
        // before the last possible record start.
        int maxCommentLength = Math.min(lastOffset, 65535);
        for (int commentLength = 0; commentLength <= maxCommentLength; commentLength++) {
            // commentLength is the length this candidate would need. With capacity 30, the scan
            // starts at offset 8 expecting length 0 and ends at offset 0 expecting length 8.
            int offset = lastOffset - commentLength;
            // Offset 20 within a candidate record holds its comment length.
            if (byteBuffer.getInt(offset) == ZipFile.ENDSIG && readUnsignedShort(byteBuffer, offset + 20) == commentLength) {
                return offset;
            }
        }
        return -1;
    }

    public static Pair<ByteBuffer, Long> findEndOfCentralDirectory(RandomAccessFile randomAccessFile) throws IOException {
        if (randomAccessFile.length() < 22) {
            return null;
        }
        Pair<ByteBuffer, Long> eocd = findEocdWithComment(randomAccessFile, 0);
        // null means neither attempt found a record.
        return eocd != null ? eocd : findEocdWithComment(randomAccessFile, 65535);
    }

    private static Pair<ByteBuffer, Long> findEocdWithComment(RandomAccessFile randomAccessFile, int maxCommentSize) throws IOException {
        if (maxCommentSize < 0 || maxCommentSize > 65535) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
        }
        long length = randomAccessFile.length();
        if (length < 22) {
            return null;
        }
        // A 100-byte file with maxCommentSize 65535 reads min(65535, 78) + 22 = 100 bytes, the
        // whole file.
        ByteBuffer buffer = ByteBuffer.allocate((int) Math.min(maxCommentSize, length - 22) + 22);
        ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
        buffer.order(byteOrder);
        long bufferStart = length - buffer.capacity();
        randomAccessFile.seek(bufferStart);
        randomAccessFile.readFully(buffer.array(), buffer.arrayOffset(), buffer.capacity());
        int eocdOffset = findEocdOffset(buffer);
        if (eocdOffset == -1) {
            return null;
        }
        ((Buffer) buffer).position(eocdOffset);
        // Slicing after positioning makes the returned buffer start at the signature and run to
        // the file's end.
        ByteBuffer slice = buffer.slice();
        slice.order(byteOrder);
        return Pair.of(slice, bufferStart + eocdOffset);
    }

    public static int readUnsignedShort(ByteBuffer byteBuffer, int offset) {
        // Masking maps the signed short to 0..65535, so 0xFFFF reads as 65535, not -1.
        return byteBuffer.getShort(offset) & 65535;
    }
}
