/*
 * Robolectric tests of VendorSearchTerms: one writes terms to a Parcel, reads them back through
 * CREATOR and expects the same values, with the latitude 39.8 read back as the text "39.8"; the
 * other expects contains to report only keys given a non-null value, and remove to drop a key.
 */
package com.welsalor.perkscard.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.welsalor.perkscard.android.models.VendorSearchTerms.ParameterKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VendorSearchTermsTest {

    @Test
    public void survivesAParcel() {
        VendorSearchTerms terms = new VendorSearchTerms(ParameterKey.KEYWORDS, "dining");
        terms.appendSearchTerm(ParameterKey.LATITUDE, 39.8);
        Parcel parcel = Parcel.obtain();
        terms.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from where writeToParcel began, not from
        // the end of the written data.
        parcel.setDataPosition(0);
        VendorSearchTerms copy = VendorSearchTerms.CREATOR.createFromParcel(parcel);
        assertEquals("dining", copy.getSearchTerm(ParameterKey.KEYWORDS));
        assertEquals("39.8", copy.getSearchTerm(ParameterKey.LATITUDE));
    }

    @Test
    public void containsOnlyNonNullTerms() {
        VendorSearchTerms terms = new VendorSearchTerms(ParameterKey.RESULTS, 10);
        // A key added with a null value must not count as contained.
        terms.addSearchTerm(ParameterKey.ADDRESS, null);
        assertTrue(terms.contains(ParameterKey.RESULTS));
        assertFalse(terms.contains(ParameterKey.ADDRESS));
        terms.remove(ParameterKey.RESULTS);
        assertFalse(terms.contains(ParameterKey.RESULTS));
    }
}
