/*
 * Contract for fetching an advertisement, either with no hints or fitted to the device's location,
 * width in pixels and orientation.
 */
package com.welsalor.perkscard.android.facades;

import android.location.Location;

import com.welsalor.perkscard.android.models.Advertisement;

public interface AdvertisementService {
	public Advertisement getAdvertisement();
	public Advertisement getAdvertisement(Location deviceLocation, int deviceWidthPixels, int deviceOrientation);
}
