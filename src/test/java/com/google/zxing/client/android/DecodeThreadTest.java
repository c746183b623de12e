/*
 * Reads DecodeThread's private hints map by reflection to see which barcode formats it will look
 * for. With nothing in the second constructor argument it expects a default set of ten formats,
 * nine one-dimensional ones plus QR_CODE; given a set, it expects exactly that set.
 */
package com.google.zxing.client.android;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

public class DecodeThreadTest {

    @SuppressWarnings("unchecked")
    private static Collection<BarcodeFormat> formats(DecodeThread thread) throws Exception {
        // Bound to the private field name "hints"; renaming that field makes this lookup throw
        // NoSuchFieldException.
        Field hints = DecodeThread.class.getDeclaredField("hints");
        hints.setAccessible(true);
        return (Collection<BarcodeFormat>) ((Map<DecodeHintType, Object>) hints.get(thread)).get(DecodeHintType.POSSIBLE_FORMATS);
    }

    @Test
    public void withoutFormatsItDecodesOneDAndQrCodes() throws Exception {
        // Only the second constructor argument differs between the two constructions; null there
        // must yield the default set.
        Collection<BarcodeFormat> formats = formats(new DecodeThread(null, null, null, null, false));
        assertEquals(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.QR_CODE), formats);
        assertEquals(EnumSet.of(BarcodeFormat.PDF_417), formats(new DecodeThread(null, EnumSet.of(BarcodeFormat.PDF_417), null, null, false)));
    }
}
