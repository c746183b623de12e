// Stand-in for Google's map library (com.google.android.maps): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.setSpan(latSpanE6, lonSpanE6);
	}
}
