/*
 * Receives BaseApplication's orientation changes: 0 when sideways, 1 when upright.
 */
package com.welsalor.perkscard.android;

public interface OrientationListener {
	public void notifyOrientationChange(int orientation);
}
