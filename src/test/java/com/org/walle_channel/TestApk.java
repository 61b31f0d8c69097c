/*
 * apk writes the pieces in file order into one byte stream, pair builds each ID-value record for
 * it, and le supplies the little-endian buffers both use. Tests then change single bytes at these
 * fixed offsets.
 */
package com.org.walle_channel;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds APK-shaped bytes: a local entry, an APK signing block with the given ID-value pairs (no
 * pairs: no block), a central directory, and an end-of-central-directory record with a ZIP comment.
 */
final class TestApk {
    static final byte[] ENTRIES = "PK\3\4local entry".getBytes(UTF_8);

    private TestApk() {
    }

    static byte[] pair(int id, String value) {
        byte[] bytes = value.getBytes(UTF_8);
        // Layout is an 8-byte length counting the 4-byte ID plus the value, then the ID, then the
        // value; "abc" gives 15 bytes with length 7.
        return le(12 + bytes.length).putLong(4 + bytes.length).putInt(id).put(bytes).array();
    }

    static byte[] apk(String comment, byte[]... pairs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ENTRIES);
        if (pairs.length > 0) {
            // 24 covers the trailing size copy and the 16-byte magic but not the leading size; one
            // 15-byte pair gives 39.
            long size = 24;
            for (byte[] pair : pairs) {
                size += pair.length;
            }
            out.writeBytes(le(8).putLong(size).array());
            for (byte[] pair : pairs) {
                out.writeBytes(pair);
            }
            out.writeBytes(le(24).putLong(size).put("APK Sig Block 42".getBytes(UTF_8)).array());
        }
        int centralDir = out.size();
        out.writeBytes("PK\1\2central directory".getBytes(UTF_8));
        byte[] text = comment.getBytes(UTF_8);
        // 22-byte end record: signature, central directory offset at 16, comment length at 20, all
        // else zero.
        out.writeBytes(le(22).putInt(0x06054b50).putInt(16, centralDir).putShort(20, (short) text.length).array());
        out.writeBytes(text);
        return out.toByteArray();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
