/*
 * Stub advertisement service in which both lookups return null, whatever the location or requested
 * size, so callers never receive an advertisement.
 */
package com.welsalor.perkscard.android.facades.test;

import android.location.Location;

import com.welsalor.perkscard.android.facades.AdvertisementService;
import com.welsalor.perkscard.android.models.Advertisement;

public class TestAdvertisementService implements AdvertisementService {
    @Override
    public Advertisement getAdvertisement() {
        return null;
    }

    @Override public Advertisement getAdvertisement(Location location,
                                                    int desiredX, int desiredY) {
        return null;
    }
}
