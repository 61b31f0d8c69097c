/*
 * Each test writes APK bytes from TestApk to a temporary file and hands it to
 * WalleChannelReader.readJson, which must give the walle value's JSON or null. The malformed cases
 * change single bytes at offsets fixed by TestApk's layout.
 */
package com.org.walle_channel;

import static com.org.walle_channel.WalleChannelReader.WALLE_BLOCK_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WalleChannelReaderTest {
    private static final String JSON = "{\"channel\":\"huawei\"}";
    /**
     * Any ID other than WALLE_BLOCK_ID serves here.
     */
    private static final int OTHER_ID = 0x7109871a;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String read(byte[] apk) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), apk);
        return WalleChannelReader.readJson(file);
    }

    @Test
    public void findsTheWalleValueAfterAnotherPairAndBehindAZipComment() throws IOException {
        // The walle pair sits second and a non-empty comment follows the end record, so the reader
        // must step past a pair and find the record behind the comment.
        assertEquals(JSON, read(TestApk.apk("zip comment", TestApk.pair(OTHER_ID, "signature"), TestApk.pair(WALLE_BLOCK_ID, JSON))));
    }

    @Test
    public void givesNullWithoutTheWallePairOrASigningBlock() throws IOException {
        assertNull(read(TestApk.apk("", TestApk.pair(OTHER_ID, "signature"))));
        assertNull(read(TestApk.apk("")));
    }

    @Test
    public void givesNullForAMalformedSigningBlock() throws IOException {
        byte[] sizeCopyDiffers = TestApk.apk("", TestApk.pair(WALLE_BLOCK_ID, JSON));
        // ENTRIES.length is the offset of the block's leading size, so this makes it one more than
        // the trailing copy.
        sizeCopyDiffers[TestApk.ENTRIES.length]++;
        assertNull(read(sizeCopyDiffers));

        byte[] runsIntoFooter = TestApk.pair(WALLE_BLOCK_ID, JSON);
        // The first byte is the low byte of the pair's length, so the pair claims 8 bytes past its
        // end, into the size copy.
        runsIntoFooter[0] += 8;
        assertNull(read(TestApk.apk("", runsIntoFooter)));
    }

    @Test
    public void givesNullWhenTheFileCannotBeRead() throws IOException {
        byte[] endRecordPastEnd = TestApk.apk("", TestApk.pair(WALLE_BLOCK_ID, JSON));
        // The central directory offset now points 64 KiB further on, past the end of the file.
        endRecordPastEnd[endRecordPastEnd.length - 4] = 1;
        assertNull(read(endRecordPastEnd));

        // A missing file must give null rather than throw.
        assertNull(WalleChannelReader.readJson(new File(tmp.getRoot(), "missing.apk")));
    }
}
