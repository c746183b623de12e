// Stand-in for Google's map library (com.google.android.maps): maps points to pixels of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The map's centre lands in the middle of the view, and its span fills the view, north up.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getMapCenter();
		double dx = (in.getLongitudeE6() - center.getLongitudeE6()) / (double) mapView.getLongitudeSpan();
		double dy = (center.getLatitudeE6() - in.getLatitudeE6()) / (double) mapView.getLatitudeSpan();
		out.x = (int) Math.round(mapView.getWidth() * (0.5 + dx));
		out.y = (int) Math.round(mapView.getHeight() * (0.5 + dy));
		return out;
	}
}
