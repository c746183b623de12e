/*
 * Callback contract through which BaseApplication delivers each accepted location fix.
 */
package com.welsalor.perkscard.android;

import android.location.Location;

public interface AppLocationListener {
	public void onLocationUpdated(Location location);
}
