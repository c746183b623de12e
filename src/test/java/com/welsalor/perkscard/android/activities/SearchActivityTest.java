/*
 * Checks which search terms the search screen passes to the results screen: coordinates from the
 * device's last known GPS fix, a typed address, or the filter added by an option button, plus the
 * error shown when there is no fix. Each test signs in before it runs. The fix is planted through
 * Robolectric's location manager shadow before the activity starts, so the screen finds it when it
 * reads the location.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.models.VendorSearchTerms;
import com.welsalor.perkscard.android.models.VendorSearchTerms.ParameterKey;

import org.junit.Before;
import org.junit.Test;

public class SearchActivityTest extends AppTestCase {

    /** Search now, most popular and hot deals, in their order in the option buttons. */
    private static final int SEARCH_NOW = 0, MOST_POPULAR = 2, HOT_DEALS = 3;

    @Before
    public void signIn() throws Exception {
        saveSession("jane", "token-jane");
        // The user is loaded from the facade and set on the application, so the screen starts
        // signed in.
        app().setUser(BaseApplication.getUserFacade().getUser("jane"));
    }

    private static void giveFix(double lat, double lon) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The provider must be enabled as well as hold a last location, or the screen sees no fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static VendorSearchTerms press(SearchActivity search, int option) {
        ((LinearLayout) search.findViewById(R.id.search_option_buttons)).getChildAt(option).performClick();
        // Each call takes the next started intent off Robolectric's queue, so several presses on
        // one screen each return their own terms.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra(VendorSearchTerms.EXTRA_SEARCH_TERMS);
    }

    @Test
    public void knownLocationSearchesNearIt() {
        giveFix(39.8, -89.64);
        SearchActivity search = start(SearchActivity.class, null);
        VendorSearchTerms terms = press(search, SEARCH_NOW);
        // Coordinates are passed as text, and a known fix means no address term is added.
        assertEquals("39.8", terms.getSearchTerm(ParameterKey.LATITUDE));
        assertEquals("-89.64", terms.getSearchTerm(ParameterKey.LONGITUDE));
        assertFalse(terms.contains(ParameterKey.ADDRESS));

        // The other options each add their own filter term to the search.
        assertEquals("1", press(search, MOST_POPULAR).getSearchTerm(ParameterKey.POPULAR));
        assertEquals("Hot Offer", press(search, HOT_DEALS).getSearchTerm(ParameterKey.TYPES));
    }

    @Test
    public void typedAddressSearchesNearTheAddress() {
        giveFix(39.8, -89.64);
        SearchActivity search = start(SearchActivity.class, null);
        // Choosing a new location and typing an address overrides the GPS fix: the terms hold the
        // address and no coordinates.
        click(search, R.id.button_new_location);
        type(search, R.id.edit_search, "Madison, WI");
        VendorSearchTerms terms = press(search, SEARCH_NOW);
        assertEquals("Madison, WI", terms.getSearchTerm(ParameterKey.ADDRESS));
        assertFalse(terms.contains(ParameterKey.LATITUDE));
    }

    @Test
    public void myLocationWithoutFixShowsError() throws Exception {
        // No fix is given, so asking for the current location must fail with the alert.
        SearchActivity search = start(SearchActivity.class, null);
        click(search, R.id.button_my_location);
        assertEquals(app().getString(R.string.unable_to_determine_location), waitForAlert());
    }
}
