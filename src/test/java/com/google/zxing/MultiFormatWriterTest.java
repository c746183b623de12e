/*
 * Checks that MultiFormatWriter encodes a valid sample in each of nine formats into a matrix of
 * nonzero width, and that it refuses AZTEC with an IllegalArgumentException.
 */
package com.google.zxing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MultiFormatWriterTest {

    @Test
    public void encodesEachListedFormat() throws Exception {
        String[][] samples = { { "CODABAR", "A123456T" }, { "CODE_39", "ABC123" }, { "CODE_128", "abc123" },
                { "EAN_8", "96385074" }, { "EAN_13", "5901234123457" }, { "ITF", "00123456" },
                { "PDF_417", "perks" }, { "QR_CODE", "https://example.com/" }, { "UPC_A", "03600029145" } };
        for (String[] sample : samples) {
            // The format name is the assertion message, so a failure names the format that broke;
            // valueOf turns that name into the BarcodeFormat constant.
            assertTrue(sample[0], new MultiFormatWriter().encode(sample[1], BarcodeFormat.valueOf(sample[0]), 200, 100).getWidth() > 0);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatsAreRefused() throws Exception {
        new MultiFormatWriter().encode("x", BarcodeFormat.AZTEC, 100, 100);
    }
}
