/*
 * Checks which implementations FacadeFactory hands out: in TEST mode vendor search, login and
 * messages return bundled or fixed data and favorites throw, while any other mode value yields the
 * web-backed facades.
 */
package com.welsalor.perkscard.android.facades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.facades.impl.WebUserFacade;
import com.welsalor.perkscard.android.models.VendorSearchTerms;

import org.junit.Test;

public class FacadeFactoryTest extends AppTestCase {

    @Test
    public void testModeServesBundledAndFixedData() throws Exception {
        FacadeFactory factory = new FacadeFactory(app(), FacadeFactory.TEST);
        VendorSearchFacade vendors = factory.createVendorSearchFacade();
        assertEquals(2, vendors.searchVendors(new VendorSearchTerms()).getVendors().size());
        assertEquals("Corner Bistro", vendors.searchVendors(101).getName());
        // Login in test mode ignores the credentials it is given; these arbitrary ones still give
        // testuser.
        assertEquals("testuser", factory.createUserFacde().loginUser("anyone", "any").getUsername());
        MessagesService messages = factory.createMessagesService();
        assertEquals("The Subject", messages.getMessages().get(0).getSubject());
        assertEquals(1, messages.getCount());
        try {
            factory.createFavoritesService();
            throw new AssertionError("favorites have no test service");
        } catch (RuntimeException expected) {
            // The exception message is compared character for character.
            assertEquals("not implemeted", expected.getMessage());
        }
    }

    @Test
    public void anyOtherTypeGivesTheWebServices() {
        // 7 is just some value other than TEST, and it still selects the web implementation.
        assertTrue(new FacadeFactory(app(), 7).createUserFacde() instanceof WebUserFacade);
    }
}
