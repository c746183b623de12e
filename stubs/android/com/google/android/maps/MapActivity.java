// Stand-in for Google's map library (com.google.android.maps), which no registry serves: an
// Activity base class for screens that hold a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
