/*
 * Tests the store map screen. A vendor built from JSON with Gson is passed in, and the map centres
 * on the vendor's coordinates, or on a geocoded position when those are missing; when geocoding
 * finds nothing, an error is shown. The class-wide shadow replaces Geocoder in all three tests and
 * reads a single static Address, so each test that geocodes sets it first. The details, the call
 * button and the directions link are checked on the first vendor.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.gson.Gson;
import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.models.Vendor;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = StoreMapActivityTest.ShadowFixedGeocoder.class)
public class StoreMapActivityTest extends AppTestCase {

    /** A geocoder that knows one place, or none. */
    @Implements(Geocoder.class)
    public static class ShadowFixedGeocoder {
        /**
         * Static so a test can set it before the activity geocodes; it carries over between tests,
         * so every test that relies on it assigns it.
         */
        static Address known;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Ignores both the name and the limit; null gives an empty list, which is the no-match
            // case.
            return known == null ? Collections.<Address>emptyList() : Collections.singletonList(known);
        }
    }

    private StoreMapActivity map;

    private void open(String vendorJson) {
        Intent intent = new Intent(app(), StoreMapActivity.class);
        // Keys missing from the JSON leave their vendor fields at their defaults, which is how a
        // vendor without coordinates is made.
        intent.putExtra("com.welsalor.perkscard.EXTRA_STORE", new Gson().fromJson(vendorJson, Vendor.class));
        map = start(StoreMapActivity.class, intent);
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private Point marker() {
        MapView view = (MapView) map.findViewById(R.id.map_view);
        // Laying out and drawing a 400 by 400 map sets up its projection, so the map centre then
        // maps to pixel (200, 200).
        view.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return view.getProjection().toPixels(view.getMapCenter(), null);
    }

    @Test
    public void vendorWithCoordinatesIsCentredWithItsDetails() {
        open("{\"VendorId\":101,\"Name\":\"Corner Bistro\",\"Address1\":\"12 Main St\",\"Address2\":\"Rear\",\"City\":\"Springfield\","
                + "\"State\":\"IL\",\"PostalCode\":\"62701\",\"Latitude\":39.799,\"Longitude\":-89.644,\"Phone\":\"217-555-BIST\"}");
        MapView view = (MapView) map.findViewById(R.id.map_view);
        // The centre is stored in microdegrees: 39.799 becomes 39799000 and -89.644 becomes
        // -89644000.
        assertEquals(39799000, view.getMapCenter().getLatitudeE6());
        assertEquals(-89644000, view.getMapCenter().getLongitudeE6());
        // Exactly one overlay is added to the map.
        assertEquals(1, view.getOverlays().size());
        assertEquals(new Point(200, 200), marker());

        assertEquals("Corner Bistro", text(R.id.store_name));
        // The street lines are joined with a comma, and the city, state and postal code form a
        // second line.
        assertEquals("12 Main St, Rear", text(R.id.store_address_street));
        assertEquals("Springfield, IL, 62701", text(R.id.store_address_citystatezip));
        assertEquals("217-555-BIST", text(R.id.store_phone));

        click(map, R.id.button_call);
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:217-555-2478", dial.getDataString());

        click(map, R.id.button_directions);
        // The destination address after daddr is form-encoded, with spaces as + and commas as %2C.
        assertEquals("http://maps.google.com/maps?&daddr=12+Main+St%2C+Rear%2C+Springfield%2C+IL+62701",
                shadowOf(map).getNextStartedActivity().getDataString());
    }

    @Test
    public void vendorWithoutCoordinatesIsGeocoded() {
        // The geocoder's 39.78 becomes a centre latitude of 39780000.
        ShadowFixedGeocoder.known = new Address(Locale.US);
        ShadowFixedGeocoder.known.setLatitude(39.78);
        ShadowFixedGeocoder.known.setLongitude(-89.65);
        open("{\"VendorId\":104,\"Name\":\"Quick Fix Repairs\",\"Address1\":\"9 Depot St\",\"City\":\"Springfield\",\"State\":\"IL\",\"PostalCode\":\"62703\"}");
        assertEquals(39780000, ((MapView) map.findViewById(R.id.map_view)).getMapCenter().getLatitudeE6());
    }

    @Test
    public void unknownPlaceShowsLocationError() throws Exception {
        ShadowFixedGeocoder.known = null;
        // With no coordinates and no geocoder match, the screen shows an alert and finishes after
        // OK.
        open("{\"VendorId\":104,\"Name\":\"Quick Fix Repairs\",\"Address1\":\"9 Depot St\",\"City\":\"Nowhere\"}");
        assertEquals(app().getString(R.string.location_error), waitForAlert());
        View window = map.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        pressOk();
        assertTrue(map.isFinishing());
    }
}
