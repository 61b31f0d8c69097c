/*
 * Finds the value stored under the Walle ID inside an APK signing block and returns it as UTF-8
 * text. The public entry opens the file read-only and closes it in every case. Any I/O or runtime
 * error, or any failed layout check, gives null. The private path locates the central directory
 * through its end record, checks the block footer just before it, and then walks the ID-value
 * pairs. Every read goes through a helper that returns a little-endian buffer.
 */
package com.org.walle_channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class WalleChannelReader {
    static final int WALLE_BLOCK_ID = 1903654775;
    private static final int EOCD_MAGIC = 101010256;
    /**
     * Fixed part of the end record. Its last two bytes, at offset 20, hold the comment length, so
     * a record with no comment ends exactly at the end of the file.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private WalleChannelReader() {
    }

    public static String readJson(File apk) {
        if (apk != null && apk.isFile()) {
            RandomAccessFile file = null;

            try {
                file = new RandomAccessFile(apk, "r");
                return readJson(file);
            } catch (IOException | RuntimeException e) {
                return null;
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignored) {
                    }
                }

            }
        } else {
            return null;
        }
    }

    // Looks up the Walle ID-value pair inside the APK signing block that precedes the central directory.
    private static String readJson(RandomAccessFile file) throws IOException {
        long centralDir = findCentralDirectoryOffset(file);
        // At least 32 bytes must precede the central directory: the 24-byte footer plus the
        // block's leading 8-byte size.
        if (centralDir < 32L) {
            return null;
        } else {
            // Footer layout is the block size, then the two magic longs, each 8 bytes.
            ByteBuffer footer = read(file, centralDir - 24L, 24);
            if (footer.getLong(8) == APK_SIG_BLOCK_MAGIC_LO && footer.getLong(16) == APK_SIG_BLOCK_MAGIC_HI) {
                long blockSize = footer.getLong(0);
                // The size counts everything after the leading size field. For example, with
                // centralDir 1000 and size 100, the block starts at 892, and 108 bytes are read
                // ending at 1000.
                long blockStart = centralDir - blockSize - 8L;
                if (blockSize >= 24L && blockStart >= 0L && blockSize <= 2147483639L) {
                    ByteBuffer sigBlock = read(file, blockStart, (int) (blockSize + 8L));
                    // The leading size must match the footer's copy.
                    if (sigBlock.getLong(0) != blockSize) {
                        return null;
                    } else {
                        // Excludes the trailing footer. Pairs lie between offset 8 and this limit.
                        long limit = sigBlock.capacity() - 24;

                        // Each pair is an 8-byte length followed by a 4-byte ID and the value, and
                        // blockSize is reused as that length. For example, a pair at 8 with length
                        // 20 puts the next pair at 36.
                        for (long pair = 8L; pair + 12L <= limit; pair += 8L + blockSize) {
                            int offset = (int) pair;
                            blockSize = sigBlock.getLong(offset);
                            // A length under 4 cannot hold the ID, and a pair overrunning the
                            // limit ends the search with null.
                            if (blockSize < 4L || pair + 8L + blockSize > limit) {
                                return null;
                            }

                            if (sigBlock.getInt(offset + 8) == WALLE_BLOCK_ID) {
                                // The value is the pair length minus the 4-byte ID. For example,
                                // length 20 gives 16 bytes starting at offset+12.
                                int valueLength = (int) (blockSize - 4L);
                                byte[] value = new byte[valueLength];
                                ((Buffer) sigBlock).position(offset + 12);
                                sigBlock.get(value);
                                return new String(value, UTF_8);
                            }
                        }

                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    // Scans backwards for the End of Central Directory record, allowing for a trailing ZIP comment.
    private static long findCentralDirectoryOffset(RandomAccessFile file) throws IOException {
        long fileLength = file.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1L;
        } else {
            long tailOffset = fileLength - EOCD_MIN_SIZE;
            // The comment length is an unsigned 16-bit value, so at most 65535 bytes are searched,
            // and never past the start of the file.
            int searchLength = (int) Math.min(65535L, tailOffset);
            ByteBuffer tail = read(file, tailOffset - searchLength, searchLength + EOCD_MIN_SIZE);

            // i is the candidate comment length. A hit counts only when the stored comment length
            // equals i, so magic bytes inside comment data are skipped. For example, with no
            // comment, i=0 checks the last 22 bytes.
            for (int i = 0; i <= searchLength; ++i) {
                int eocd = tail.capacity() - EOCD_MIN_SIZE - i;
                if (tail.getInt(eocd) == EOCD_MAGIC) {
                    int commentSize = tail.getShort(eocd + 20) & 0xFFFF;
                    if (commentSize == i) {
                        // Masked so the offset is read as unsigned 32-bit.
                        return tail.getInt(eocd + 16) & 0xFFFFFFFFL;
                    }
                }
            }

            return -1L;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        // The ZIP and signing-block fields are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
