/*
 * Runs the web-backed facades and services against the servers prepared by AppTestCase, saving a
 * session first so that requests carry a token. It covers the vendor search's default page size
 * and its generic error text, the advertisement cache kept per orientation, and the message count
 * as messages are listed and deleted. It also covers the duplicate check in Listener's add and
 * remove helpers.
 */
package com.welsalor.perkscard.android.facades.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.constants.AppConstants;
import com.welsalor.perkscard.android.models.Advertisement;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchTerms.ParameterKey;
import com.welsalor.perkscard.android.models.VendorSearchWrapper;
import com.welsalor.perkscard.android.utils.Listener;

import org.junit.Test;

import java.util.Vector;

public class WebServicesTest extends AppTestCase {

    @Test
    public void vendorSearchAsksForFiftyResultsOnlyWhenNoCountIsGiven() throws Exception {
        saveSession("jane", "token-jane");
        // 55 matching vendors is more than the default page of 50, so the cap shows in the result.
        for (int i = 0; i < 55; i++) {
            servers.addVendor("Stall " + i, "Chatham", "IL");
        }
        WebVendorSearchFacade facade = new WebVendorSearchFacade(app());
        VendorSearchTerms terms = new VendorSearchTerms(ParameterKey.ADDRESS, "Chatham");
        assertEquals(50, facade.searchVendors(terms).getVendors().size());
        // searchVendors writes the default into the caller's own terms object, so reusing those
        // terms later sends RESULTS=50 unless it is replaced.
        assertEquals("50", terms.getSearchTerm(ParameterKey.RESULTS));

        // addSearchTerm replaces the stored 50; only 5 vendors come back, but the wrapper's result
        // count still reports all 55 matches.
        terms.addSearchTerm(ParameterKey.RESULTS, "5");
        VendorSearchWrapper five = facade.searchVendors(terms);
        assertEquals(5, five.getVendors().size());
        assertEquals(55, five.getResultCount());
    }

    @Test
    public void vendorSearchByAddressSendsTheAddressAsTyped() throws Exception {
        saveSession("jane", "token-jane");
        servers.addVendor("Harbour Deli", "Oak Park", "IL");
        // Oak Park contains a space; finding the single vendor shows that the address reaches the
        // server as entered.
        VendorSearchWrapper found = new WebVendorSearchFacade(app()).searchVendors("Oak Park", 0, 0, null);
        assertEquals(1, found.getVendors().size());
        assertEquals("Harbour Deli", found.getVendors().get(0).getName());
    }

    @Test
    public void vendorSearchFailureGivesTheGenericError() throws Exception {
        saveSession("jane", "token-jane");
        // A RESULTS value that is not a number makes the search fail, and the facade reports this
        // through the wrapper's error field with the general_vendor_search_error string rather
        // than throwing.
        VendorSearchTerms terms = new VendorSearchTerms(ParameterKey.RESULTS, "not-a-number");
        VendorSearchWrapper result = new WebVendorSearchFacade(app()).searchVendors(terms);
        assertEquals(app().getString(R.string.general_vendor_search_error), result.getError());
    }

    @Test
    public void oneAdIsKeptPerOrientation() {
        saveSession("jane", "token-jane");
        WebAdvertisementService ads = new WebAdvertisementService(app());
        // The width changes between calls, yet the same object comes back, so the cache is keyed
        // by orientation alone and holds one ad each for portrait and landscape.
        Advertisement portrait = ads.getAdvertisement(null, 320, AppConstants.ORIENTATION_PORTRAIT);
        assertSame(portrait, ads.getAdvertisement(null, 480, AppConstants.ORIENTATION_PORTRAIT));
        Advertisement landscape = ads.getAdvertisement(null, 480, AppConstants.ORIENTATION_LANDSCAPE);
        assertNotSame(portrait, landscape);
        assertSame(landscape, ads.getAdvertisement(null, 320, AppConstants.ORIENTATION_LANDSCAPE));
    }

    @Test
    public void messageCountFollowsListAndDelete() throws Exception {
        saveSession("jane", "token-jane");
        WebMessagesService messages = new WebMessagesService(app());
        // Listing fetches the two messages for jane and the count follows the list; deleting id
        // 501 lowers it to 1.
        assertEquals(2, messages.getMessages().size());
        assertEquals(2, messages.getCount());
        messages.delete(501);
        assertEquals(1, messages.getCount());
        // Deleting an id that is not there returns false and leaves the count as it was.
        assertFalse(messages.delete(999));
        assertEquals(1, messages.getCount());
    }

    @Test
    public void listenerIsAddedOnce() {
        Vector<Object> listeners = new Vector<>();
        Object listener = new Object();
        // addListener skips a listener that is already in the vector, and removeListener with an
        // object that was never added changes nothing.
        Listener.addListener(listeners, listener);
        Listener.addListener(listeners, listener);
        assertEquals(1, listeners.size());
        Listener.removeListener(listeners, new Object());
        assertEquals(1, listeners.size());
    }
}
